/*
 * Registers one key mapping with default key code 78, and an end-of-tick listener that toggles
 * TierConfigScreen. A press opens it over whatever screen is showing, or calls method_1507 with
 * null when it is already open.
 */
package com.alteza.astratiertagger.client.keybind;

import com.alteza.astratiertagger.client.ui.TierConfigScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class KeybindManager {

    private static class_304 configKeyMapping;

    public static void register() {
        configKeyMapping = KeyBindingHelper.registerKeyBinding(
            new class_304(
                "key.astratiertagger.open_config",
                class_3675.class_307.field_1668,
                78, // N
                "key.categories.astratiertagger"
            )
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1724 == null) return;

            // Each pass where method_1436 returns true flips the screen once, so an even number of
            // passes in one tick leaves it as it was.
            while (configKeyMapping.method_1436()) {
                if (!(client.field_1755 instanceof TierConfigScreen)) {
                    client.method_1507(new TierConfigScreen());
                } else {
                    client.method_1507(null);
                }
            }
        });
    }
}
