// Stand-in for Minecraft's Screen: a titled screen sized to the window, drawing its background then its buttons and routing clicks to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public final class_2561 title;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    public final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.title = title;
    }

    void init(class_310 client, int width, int height) {
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }

    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    /**
     * This is empty here, while Minecraft's screen draws a background.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    public List<? extends class_364> method_25396() {
        return buttons;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4185 button : buttons) {
            button.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /**
     * This stops at the first button that takes the click but sets no focus or dragging, which
     * Minecraft's screens do.
     */
    public boolean method_25402(double mouseX, double mouseY, int mouseButton) {
        for (class_4185 button : buttons) {
            if (button.method_25402(mouseX, mouseY, mouseButton)) {
                return true;
            }
        }
        return false;
    }
}
