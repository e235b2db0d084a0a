// Stand-in for Minecraft's scoreboard Team: a prefix shown before its members' names.
package net.minecraft;

public class class_268 extends class_270 {
    private final class_2561 prefix;

    public class_268(class_2561 prefix) {
        this.prefix = prefix;
    }

    /** The team's prefix, then the name; with no team, a copy of the name. */
    public static class_5250 method_1142(class_270 team, class_2561 name) {
        return team instanceof class_268 member ? class_2561.method_43473().method_10852(member.prefix).method_10852(name) : name.method_27661();
    }
}
