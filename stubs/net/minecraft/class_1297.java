// Stand-in for Minecraft's Entity.
package net.minecraft;

public abstract class class_1297 {
    public abstract class_2561 method_5476();
}
