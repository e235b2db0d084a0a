/*
 * Keeps player tier data in a thread-safe in-memory map keyed by lowercased username, backed by a
 * pretty-printed JSON file in an "astratiertagger" folder under the Fabric config directory. init
 * must run first, because it sets the file path and loads the file; until then loadCache and
 * saveCache return without doing anything. Loaded entries get their highest tier computed before
 * they are merged in, and saveCache writes the whole map back out. A separate concurrent set of
 * pending fetch names is also held here for callers to share.
 */
package com.alteza.astratiertagger.client.cache;

import com.alteza.astratiertagger.AstraTierTagger;
import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.client.data.PlayerData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public class TierCache {
    /**
     * get and put lowercase the key, so "Steve" and "steve" reach the same entry.
     */
    private static final Map<String, PlayerData> cache = new ConcurrentHashMap<>();
    private static final Set<String> pendingFetches = ConcurrentHashMap.newKeySet();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path cachePath;

    public static void init() {
        // Get the config directory path and set up our cache file
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("astratiertagger");
        cachePath = configDir.resolve("cache.json");
        
        loadCache();
    }

    public static PlayerData get(String username) {
        if (username == null) return null;
        return cache.get(username.toLowerCase());
    }

    public static void put(String username, PlayerData data) {
        if (username == null || data == null) return;
        cache.put(username.toLowerCase(), data);
    }

    /**
     * Keys are copied exactly as given, not lowercased, so get only finds the ones that are
     * already lowercase.
     */
    public static void putAll(Map<String, PlayerData> newCache) {
        cache.putAll(newCache);
    }

    public static void clear() {
        cache.clear();
    }

    /**
     * This is the live set, not a copy, so callers add and remove names in it directly.
     */
    public static Set<String> getPendingFetches() {
        return pendingFetches;
    }

    public static void loadCache() {
        // With no path or no file yet, nothing is loaded and the in-memory map stays as it is.
        if (cachePath == null || !Files.exists(cachePath)) return;
        try (Reader reader = Files.newBufferedReader(cachePath)) {
            Type type = new TypeToken<Map<String, PlayerData>>(){}.getType();
            // Gson returns null for an empty file, which the check below treats as nothing to
            // load.
            Map<String, PlayerData> loaded = GSON.fromJson(reader, type);
            if (loaded != null) {
                // Compute highest tier for loaded players
                for (PlayerData pData : loaded.values()) {
                    TierManager.computeHighestTier(pData);
                }
                // Entries are merged rather than replaced: a loaded key overwrites the same key in
                // memory, and all other keys are kept.
                cache.putAll(loaded);
            }
        } catch (Exception e) {
            // A read or parse error stops before putAll, so none of the file's entries are merged.
            AstraTierTagger.LOGGER.error("Failed to load local tier cache!", e);
        }
    }

    public static void saveCache() {
        if (cachePath == null) return;
        // The existing file is truncated and rewritten; if the config folder does not exist,
        // opening fails and the error is logged.
        try (Writer writer = Files.newBufferedWriter(cachePath)) {
            GSON.toJson(cache, writer);
        } catch (Exception e) {
            AstraTierTagger.LOGGER.error("Failed to save local tier cache!", e);
        }
    }
}
