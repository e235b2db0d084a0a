// Stand-in for Minecraft's DrawContext: it records each text with its position; a near-opaque fill or gradient hides the texts under it; print() shows what is left.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private record Drawn(int x, int y, String line) {
    }

    private final List<Drawn> texts = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        method_25296(x1, y1, x2, y2, color, color);
    }

    /** Alpha 0xC0 or more at both ends hides the texts drawn inside the box before it. */
    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
        if (Math.min(colorStart >>> 24, colorEnd >>> 24) >= 0xC0) {
            texts.removeIf(text -> text.x >= x1 && text.x < x2 && text.y >= y1 && text.y < y2);
        }
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        texts.add(new Drawn(centerX, y, "  text " + centerX + "," + y + " centred: " + text));
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        texts.add(new Drawn(x, y, "  text " + x + "," + y + ": " + text));
    }

    /** Prints the texts still visible, in the order drawn, and starts a new frame. */
    public void print() {
        texts.forEach(text -> System.out.println(text.line));
        texts.clear();
    }
}
