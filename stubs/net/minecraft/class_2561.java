// Stand-in for Minecraft's Text.
package net.minecraft;

public interface class_2561 {
    String getString();

    class_5250 method_27661();

    static class_5250 method_43470(String text) {
        return new class_5250(text, new class_2583());
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
