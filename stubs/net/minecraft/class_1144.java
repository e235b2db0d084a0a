// Stand-in for Minecraft's SoundManager: there is no sound device here, so nothing plays.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1109 sound) {
    }
}
