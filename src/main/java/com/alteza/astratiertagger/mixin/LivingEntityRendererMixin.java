/*
 * Forces the living-entity renderer's label-visibility check to return true for the client's own
 * player, so that player can see its own tier-tagged nametag. Returning without setting a value
 * lets the original check decide.
 */
package com.alteza.astratiertagger.mixin;

import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin<T extends class_1309> {

    @Inject(
        method = "method_4055",
        at = @At("HEAD"),
        cancellable = true
    )
    private void forceShowLocalPlayerName(T entity, CallbackInfoReturnable<Boolean> cir) {
        TierConfig config = TierConfigManager.get();

        if (!config.enabled || !config.showInNametag) {
            return;
        }

        if (!(entity instanceof class_1657 player)) {
            return;
        }

        // Show the local player's own nametag when not in first person
        class_310 client = class_310.method_1551();
        // This is a reference comparison against the client's player field, so other players with
        // the same name don't match.
        if (player == client.field_1724 && !client.field_1690.method_31044().method_31034()) {
            // Setting a value on the cancellable callback skips the original check, and the hook
            // only ever forces true.
            cir.setReturnValue(true);
        }
    }
}
