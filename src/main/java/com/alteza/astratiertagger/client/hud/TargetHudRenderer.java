/*
 * Registers a HUD render callback that, on each call, labels the player held in client.field_1692
 * with its tier. It returns early unless field_1724 and field_1687 are set, the config has both
 * enabled and showHud on, the entity is a class_1657, and TierManager returns a tier for the name
 * from method_7334(). The text "name (icon tier)" is then drawn at half the screen width and 25
 * above half the height.
 */
package com.alteza.astratiertagger.client.hud;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class TargetHudRenderer {

    public static void register() {
        HudRenderCallback.EVENT.register((guiGraphics, delta) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 == null || client.field_1687 == null) return;
            TierConfig config = TierConfigManager.get();
            if (!config.enabled || !config.showHud) return;

            class_1297 entity = client.field_1692;
            if (!(entity instanceof class_1657 target)) return;

            String name = target.method_7334().getName();
            String tier = TierManager.getPlayerTier(name);
            if (tier == null) return;

            // The icon follows config.selectedGamemode, not the target's own data; with icons off
            // it is empty, which also skips the icon part below.
            String icon = config.showIcons ? TierManager.getGamemodeIcon(config.selectedGamemode) : "";
            class_124 color = TierManager.getTierColor(tier);

            class_5250 hudText = class_2561.method_43470(name + " (");
            if (!icon.isEmpty()) {
                hudText.method_10852(class_2561.method_43470(icon).method_27692(class_124.field_1068)).method_27693(" ");
            }
            hudText.method_10852(class_2561.method_43470(tier).method_27692(color)).method_27693(")");

            int width = client.method_22683().method_4486();
            int height = client.method_22683().method_4502();
            int x = width / 2;
            // Example: a 400 by 240 window size gives x = 200 and y = 95.
            int y = height / 2 - 25;

            guiGraphics.method_27534(client.field_1772, hudText, x, y, 0xFFFFFF);
        });
    }
}
