// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft;

public class class_3417 {
    /**
     * Each comp_349 call makes a new sound, while Minecraft's entry holds one.
     */
    public static final class_6880<class_3414> field_15015 = () -> new class_3414("ui.button.click");
    public static final class_6880<class_3414> field_14622 = () -> new class_3414("block.note_block.pling");
    public static final class_3414 field_14709 = new class_3414("entity.experience_orb.pickup");
    public static final class_3414 field_15008 = new class_3414("entity.villager.no");
    public static final class_3414 field_14627 = new class_3414("entity.player.levelup");
}
