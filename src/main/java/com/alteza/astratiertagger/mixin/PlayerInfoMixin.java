package com.alteza.astratiertagger.mixin;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;
import com.mojang.authlib.GameProfile;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_640.class)
public abstract class PlayerInfoMixin {

    @Shadow
    @Final
    private GameProfile field_3741;

    @Shadow
    public abstract class_2561 method_2971();

    @Shadow
    public abstract class_268 method_2955();

    /**
     * Runs at RETURN, so it wraps whatever name the original produced instead of rebuilding it.
     */
    @Inject(
        method = "method_2971",
        at = @At("RETURN"),
        cancellable = true
    )
    private void modifyTabListDisplayName(CallbackInfoReturnable<class_2561> cir) {
        TierConfig config = TierConfigManager.get();

        if (!config.enabled || !config.showInTabList) {
            return;
        }

        class_2561 original = cir.getReturnValue();
        // A null result falls back to the profile name as its team decorates it, which the tab list
        // only does itself for a null name, so the tier still shows beside the team's prefix.
        class_2561 nameComp = (original != null) ? original : class_268.method_1142(method_2955(), class_2561.method_43470(field_3741.getName()));
        // The tier is looked up by profile name, while the displayed component keeps its own text
        // and styling.
        cir.setReturnValue(TierManager.formatNameWithTier(field_3741.getName(), nameComp));
    }
}
