/*
 * Tags player name labels with a tier marker before the entity renderer draws them. The hook runs
 * at the head of the label method and swaps the text argument before the original body sees it. A
 * disabled config, a non-player entity or a label without the player's name all pass the text
 * through unchanged.
 */
package com.alteza.astratiertagger.mixin;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Environment(EnvType.CLIENT)
@Mixin(class_897.class)
public abstract class EntityRendererMixin<T extends class_1297> {

    @ModifyVariable(
        method = "method_3926",
        at = @At("HEAD"),
        argsOnly = true
    )
    private class_2561 modifyNameTag(class_2561 displayName, class_1297 entity) {
        TierConfig config = TierConfigManager.get();

        if (!config.enabled || !config.showInNametag) {
            return displayName;
        }

        if (!(entity instanceof class_1657 player)) {
            return displayName;
        }

        String username = player.method_7334().getName();
        // Both sides are lowercased so the match ignores case; a label "[VIP] steve" matches
        // profile name "Steve".
        String displayStr = displayName.getString().toLowerCase();
        String realName = player.method_5476().getString().toLowerCase();

        // Only tag labels that actually show this player's name
        if (displayStr.contains(username.toLowerCase()) || displayStr.contains(realName)) {
            // The tier is looked up by profile name, but the original label text is kept for
            // display.
            return TierManager.formatNameWithTier(username, displayName);
        }

        return displayName;
    }
}
