// Stand-in for Minecraft's ButtonWidget: a labelled box that runs its press action when clicked.
package net.minecraft;

public class class_4185 implements class_364, class_4068 {
    protected static final Object field_40754 = null;

    public boolean field_22764 = true;
    protected int field_22758;
    protected int field_22759;
    private final int x;
    private final int y;
    private class_2561 message;
    private final class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, Object narration) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
        this.onPress = onPress;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // This runs even when field_22764 is false, while Minecraft skips hidden widgets.
        method_48579(context, mouseX, mouseY, delta);
    }

    /**
     * This is empty here, while Minecraft's button draws its box and its label.
     */
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /**
     * Any mouse button presses it, while Minecraft checks for the left button only.
     */
    public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
        if (!field_22764 || mouseX < x || mouseY < y || mouseX >= x + field_22758 || mouseY >= y + field_22759) {
            return false;
        }
        onPress.onPress(this);
        return true;
    }

    /** The console has no pointer, so nothing is hovered. */
    public boolean method_25367() {
        return false;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public interface class_4241 {
        void onPress(class_4185 button);
    }
}
