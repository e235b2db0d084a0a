// Stand-in for Minecraft's MutableText: literal text, its style and the texts appended to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String text;
    private class_2583 style;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String text, class_2583 style) {
        this.text = text;
        this.style = style;
    }

    @Override
    public String getString() {
        StringBuilder plain = new StringBuilder(text);
        siblings.forEach(sibling -> plain.append(sibling.getString()));
        return plain.toString();
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(text, style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    public class_5250 method_27692(class_124 formatting) {
        style = style.withFormatting(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /** The text as the console shows it: formatting as § codes, a click event in braces. */
    @Override
    public String toString() {
        // Minecraft's MutableText prints a debug form of its content, siblings and style instead.
        StringBuilder shown = new StringBuilder(style.codes()).append(text);
        siblings.forEach(shown::append);
        return style.clickEvent() == null ? shown.toString() : shown + " {" + style.clickEvent() + "}";
    }
}
