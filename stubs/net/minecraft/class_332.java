// Stand-in for Minecraft's DrawContext: fills draw nothing on the console; each text is printed with its position.
package net.minecraft;

public class class_332 {
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        System.out.println("  text " + centerX + "," + y + " centred: " + text);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        System.out.println("  text " + x + "," + y + ": " + text);
    }
}
