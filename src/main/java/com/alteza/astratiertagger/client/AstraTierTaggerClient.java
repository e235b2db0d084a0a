package com.alteza.astratiertagger.client;

import com.alteza.astratiertagger.AstraTierTagger;
import com.alteza.astratiertagger.client.chat.ChatInterceptor;
import com.alteza.astratiertagger.client.commands.AstraTierTaggerCommand;
import com.alteza.astratiertagger.client.hud.TargetHudRenderer;
import com.alteza.astratiertagger.client.keybind.KeybindManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

@Environment(EnvType.CLIENT)
public class AstraTierTaggerClient implements ClientModInitializer {
    /**
     * Client-only wiring. TierManager is set up before the command, keybind and chat hooks,
     * because they all read its cache.
     */
    @Override
    public void onInitializeClient() {
        AstraTierTagger.LOGGER.info("AstraTierTagger Client initializing...");

        // Initialize the TierManager
        TierManager.init();


        // Register our command
        AstraTierTaggerCommand.register();

        // Register keybinds
        KeybindManager.register();

        // Register chat listener interceptor
        ChatInterceptor.register();

        // Register the target HUD
        TargetHudRenderer.register();

        // Register join server event to update the player's status on the API
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // This runs on every server join, so the API gets the current enabled flag and
            // preferred mode. The status update returns early without a local player, so it has to
            // wait for the join.
            TierManager.updatePlayerStatusOnApiAsync();
        });

        AstraTierTagger.LOGGER.info("AstraTierTagger Client initialized successfully in modular architecture.");
    }
}
