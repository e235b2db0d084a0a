// Stand-in for Minecraft's Style: formatting codes and click and hover events.
package net.minecraft;

public class class_2583 {
    private final String codes;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    class_2583() {
        this("", null, null);
    }

    private class_2583(String codes, class_2558 clickEvent, class_2568 hoverEvent) {
        this.codes = codes;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(codes, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(codes, clickEvent, hoverEvent);
    }

    /**
     * This only appends the code, while Minecraft's Style sets a field, so there a new colour
     * replaces the old one.
     */
    class_2583 withFormatting(class_124 formatting) {
        return new class_2583(codes + formatting, clickEvent, hoverEvent);
    }

    String codes() {
        return codes;
    }

    class_2558 clickEvent() {
        return clickEvent;
    }
}
