/*
 * Process-wide cache of formatted class_2561 values keyed by lower-cased username, so "Steve" and
 * "steve" share one entry; the ConcurrentHashMap allows access from several threads, and entries
 * stay until clearCache.
 */
package com.alteza.astratiertagger.client.fps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public class TierFPSBoost {

    private static final Map<String, class_2561> formattedNamesCache = new ConcurrentHashMap<>();

    public static class_2561 getCachedFormattedName(String username) {
        if (username == null) return null;
        return formattedNamesCache.get(username.toLowerCase());
    }

    public static void cacheFormattedName(String username, class_2561 formattedComponent) {
        // Nulls are dropped here because ConcurrentHashMap rejects null keys and values.
        if (username == null || formattedComponent == null) return;
        formattedNamesCache.put(username.toLowerCase(), formattedComponent);
    }

    public static void clearCache() {
        formattedNamesCache.clear();
    }
}
