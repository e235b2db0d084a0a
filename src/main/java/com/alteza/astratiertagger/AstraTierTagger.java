/*
 * Common entry point of the mod: logs startup, loads the tier configuration through
 * TierConfigManager.init, then logs again once that call returns.
 */
package com.alteza.astratiertagger;

import com.alteza.astratiertagger.config.TierConfigManager;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AstraTierTagger implements ModInitializer {
    public static final String MOD_ID = "astratiertagger";
    /**
     * Shared logger, also used by TierManager and the client initializer.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("AstraTierTagger is initializing...");
        // Initialize configs manager
        TierConfigManager.init();
        LOGGER.info("AstraTierTagger configuration loaded!");
    }
}
