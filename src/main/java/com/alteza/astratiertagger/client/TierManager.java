/*
 * Resolves and renders each player's tier tag on the client. A pool thread downloads the whole
 * tier database as JSON, turns each record into a PlayerData keyed by lowercased name, picks a
 * highest-weighted gamemode for it, swaps the result into TierCache and clears the TierFPSBoost
 * formatted-name cache. getPlayerTier reads that cache on the render path and queues a throttled
 * resync for missing or stale entries, tracking queued names in TierCache's pending-fetch set.
 * formatNameWithTier builds on it, wrapping the display name with an icon, a colored tier and a
 * separator, and memoizes the result per name until the next sync or status update.
 */
package com.alteza.astratiertagger.client;

import com.alteza.astratiertagger.AstraTierTagger;
import com.alteza.astratiertagger.client.cache.TierCache;
import com.alteza.astratiertagger.client.data.PlayerData;
import com.alteza.astratiertagger.client.fps.TierFPSBoost;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

@Environment(EnvType.CLIENT)
public class TierManager {
    /**
     * Unbounded cached pool that runs every sync and status upload, so callbacks given to
     * syncDatabaseAsync execute on a pool thread, not the caller's.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final HttpClient httpClient = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .build();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Millisecond time of the last sync start or success; fetchTierAsync compares against it so
     * the syncs it starts are at least 15 seconds apart, and zero lets the first one through.
     */
    private static long lastSyncTime = 0;

    public static void init() {
        // TierCache is initialized before the first sync is queued because that sync writes into
        // it; with null callbacks a failure is only logged.
        TierCache.init();
        // Synchronize with the API on load
        syncDatabaseAsync(null, null);
        AstraTierTagger.LOGGER.info("TierManager local cache initialized and database sync started.");
    }

    /**
     * Maps a tier string to a sortable weight by prefix: HT1 down to LT5 give 10 down to 1,
     * doubled, plus 1 for an RHT or RLT prefix. For example "HT2" gives 8*2 = 16, "RHT2" strips
     * the R and gives 17, and "LT5" gives 2; null or unknown strings weigh 0.
     */
    public static int getTierWeight(String tier) {
        if (tier == null) return 0;
        String upper = tier.toUpperCase().trim();
        boolean isRetired = false;
        if (upper.startsWith("RHT") || upper.startsWith("RLT")) {
            upper = upper.substring(1);
            isRetired = true;
        }
        int baseWeight = 0;
        if (upper.startsWith("HT1")) baseWeight = 10;
        else if (upper.startsWith("LT1")) baseWeight = 9;
        else if (upper.startsWith("HT2")) baseWeight = 8;
        else if (upper.startsWith("LT2")) baseWeight = 7;
        else if (upper.startsWith("HT3")) baseWeight = 6;
        else if (upper.startsWith("LT3")) baseWeight = 5;
        else if (upper.startsWith("HT4")) baseWeight = 4;
        else if (upper.startsWith("LT4")) baseWeight = 3;
        else if (upper.startsWith("HT5")) baseWeight = 2;
        else if (upper.startsWith("LT5")) baseWeight = 1;
        
        // Returned before the retired bonus, so an unknown retired tier such as "RHT9" weighs 0
        // rather than 1.
        if (baseWeight == 0) return 0;
        return (baseWeight * 2) + (isRetired ? 1 : 0);
    }

    /**
     * Returns the tier to show, or null when tagging is disabled, the name is empty, the player is
     * uncached, marked private or has no tier. Entries older than 15 seconds are still returned
     * while a refresh is queued.
     */
    public static String getPlayerTier(String username) {
        TierConfig config = TierConfigManager.get();
        if (!config.enabled || username == null || username.isEmpty()) {
            return null;
        }

        String key = username.toLowerCase();
        PlayerData data = TierCache.get(key);

        if (data != null) {
            if (System.currentTimeMillis() - data.lastFetchedTime > 15000) {
                // add returns false when the name is already pending, so a name looked up every
                // frame queues only one fetch at a time.
                if (TierCache.getPendingFetches().add(key)) {
                    fetchTierAsync(username);
                }
            }

            // Respect private status toggle (enabled == false)
            if (data.enabled != null && !data.enabled) {
                return null;
            }

            // Determine if this is the local player to apply their local preferences first
            class_310 client = class_310.method_1551();
            // The local player's preference comes from the local config rather than the synced
            // data, so a change takes effect before the API has it.
            boolean isLocal = client.field_1724 != null && username.equalsIgnoreCase(client.field_1724.method_7334().getName());

            String pref = "auto";
            if (isLocal) {
                pref = config.preferredGamemode;
            } else {
                pref = data.preferredGamemode;
            }

            // Respect player tag preferred mode
            if (pref != null && !pref.equalsIgnoreCase("auto")) {
                // A preferred mode overrides the automatic choice only when the player has a tier
                // in it; otherwise the computed highest tier is used.
                String preferredKey = pref.toLowerCase();
                if (data.gamemodes != null && data.gamemodes.containsKey(preferredKey)) {
                    return data.gamemodes.get(preferredKey);
                }
            }

            // Auto filter: filter highest tier out of active ranking gamemodes
            if (data.computedTier == null) {
                computeHighestTier(data);
            }

            // "NONE" is the marker computeHighestTier stores when a player has neither gamemodes
            // nor an active tier.
            if ("NONE".equals(data.computedTier)) {
                return null;
            }
            return data.computedTier;
        }

        // Player isn't cached yet, queue fetch
        if (TierCache.getPendingFetches().add(key)) {
            // First sight of an uncached name: nothing is shown now, and the tag appears on a
            // later call once a sync has filled the cache.
            fetchTierAsync(username);
        }
        return null;
    }

    public static class_2561 formatNameWithTier(String name, class_2561 originalDisplayName) {
        TierConfig config = TierConfigManager.get();
        if (!config.enabled) {
            return originalDisplayName; // Module disabled, do not touch
        }

        // FPS Boost Check! Check if name is in formatted cache
        class_2561 cached = TierFPSBoost.getCachedFormattedName(name);
        // Cached results win over everything below, so tier, mode and config changes only show
        // after a sync or status update clears this cache.
        if (cached != null) {
            return cached;
        }

        String tier = getPlayerTier(name);
        if (tier == null) {
            return originalDisplayName; // Player is private or unranked
        }

        // Check if the original name already has the tier modifier or is tablist-patched
        String rawText = originalDisplayName.getString().trim();
        
        // Skips names whose text already holds the tier beside a separator, e.g. tier "HT3" and
        // text "HT3 | Name", so an existing tag is not doubled.
        if (rawText.contains(tier + " |") || rawText.contains("| " + tier) || rawText.contains(tier + "  |")) {
            return originalDisplayName;
        }
        
        // Skip player if they already have custom emojis/icons at the beginning
        for (int i = 0xE000; i <= 0xE00A; i++) {
            // Covers U+E000 to U+E00A, exactly the characters getGamemodeIcon can return, so a
            // name already starting with a gamemode icon is left alone.
            String iconChar = String.valueOf((char) i);
            if (rawText.startsWith(iconChar)) {
                return originalDisplayName;
            }
        }

        PlayerData data = TierCache.get(name);
        class_310 client = class_310.method_1551();
        boolean isLocal = client.field_1724 != null && name.equalsIgnoreCase(client.field_1724.method_7334().getName());
        String pref = isLocal ? config.preferredGamemode : (data != null ? data.preferredGamemode : "auto");

        String mode;
        // The icon's mode follows the tier choice: the preferred mode if the player has it, else
        // computedGamemode, else config.selectedGamemode. A preference of "axe" with no axe tier
        // therefore falls back to computedGamemode.
        if (data != null && pref != null && !pref.equalsIgnoreCase("auto")) {
            String preferredKey = pref.toLowerCase();
            if (data.gamemodes != null && data.gamemodes.containsKey(preferredKey)) {
                mode = preferredKey;
            } else {
                mode = data.computedGamemode != null ? data.computedGamemode : config.selectedGamemode;
            }
        } else {
            mode = data != null && data.computedGamemode != null ? data.computedGamemode : config.selectedGamemode;
        }

        String icon = config.showIcons ? getGamemodeIcon(mode) : "";
        class_124 color = getTierColor(tier);

        class_5250 tierPart = class_2561.method_43473();
        
        if (!icon.isEmpty()) {
            tierPart.method_10852(class_2561.method_43470(icon).method_27692(class_124.field_1068)).method_27693(" ");
        }
        tierPart.method_10852(class_2561.method_43470(tier).method_27692(color));

        // The separator takes the tier color when dynamicSeparatorColor is set, otherwise the
        // fixed color also used for retired and level-5 tiers.
        class_5250 separatorComponent = class_2561.method_43470(" | ").method_27692(config.dynamicSeparatorColor ? color : class_124.field_1080);

        class_2561 result;
        if (config.useSuffix) {
            result = originalDisplayName.method_27661().method_10852(separatorComponent).method_10852(tierPart);
        } else {
            result = tierPart.method_10852(separatorComponent).method_10852(originalDisplayName.method_27661());
        }

        TierFPSBoost.cacheFormattedName(name, result);
        return result;
    }

    /**
     * Any string starting with R, level 5 and unrecognised tiers share field_1080; levels 1 to 4
     * each get their own color.
     */
    public static class_124 getTierColor(String tier) {
        if (tier == null) return class_124.field_1080;
        String upper = tier.toUpperCase().trim();

        // Retired rules
        if (upper.startsWith("R")) return class_124.field_1080;

        // Rank assignments based on ranking name
        if (upper.startsWith("HT1") || upper.startsWith("LT1")) {
            return class_124.field_1054;
        }
        if (upper.startsWith("HT2") || upper.startsWith("LT2")) {
            return class_124.field_1063;
        }
        if (upper.startsWith("HT3") || upper.startsWith("LT3")) {
            return class_124.field_1065;
        }
        if (upper.startsWith("HT4") || upper.startsWith("LT4")) {
            return class_124.field_1060;
        }
        if (upper.startsWith("HT5") || upper.startsWith("LT5")) {
            return class_124.field_1080;
        }

        return class_124.field_1080;
    }

    public static PlayerData getCachedPlayerData(String username) {
        if (username == null) return null;
        return TierCache.get(username);
    }

    /**
     * Case-insensitive; "smp" and "smpkit" share one icon, and null or unknown modes give an empty
     * string, which also suppresses the icon's trailing space.
     */
    public static String getGamemodeIcon(String gamemode) {
        if (gamemode == null) return "";
        switch (gamemode.toLowerCase()) {
            case "sword": return "\uE000";
            case "axe": return "\uE001";
            case "pot": return "\uE002";
            case "uhc": return "\uE003";
            case "mace": return "\uE004";
            case "smp": case "smpkit": return "\uE005";
            case "nethop": return "\uE006";
            case "overall": return "\uE007";
            case "vanilla": return "\uE008";
            case "2v2": return "\uE009";
            case "diapot": return "\uE00A";
            default: return "";
        }
    }

    /**
     * Fetches the full tier database from the configured API asynchronously, rebuilds the cache,
     * and triggers either the completion or the failure callback.
     */
    public static void syncDatabaseAsync(Runnable onComplete, Consumer<String> onFailure) {
        // The config is read inside the task, so the API URL in effect when the task runs is the
        // one used.
        executor.submit(() -> {
            try {
                TierConfig config = TierConfigManager.get();
                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(config.apiBaseUrl))
                        .header("User-Agent", "AstraTierTagger/1.0.0 (Fabric Mod)")
                        .timeout(Duration.ofSeconds(10))
                        .build();

                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    // The body must be a JSON object mapping names to player records; a body that
                    // parses to null is reported as an invalid response below.
                    Type type = new TypeToken<Map<String, PlayerData.ApiPlayerData>>() {}.getType();
                    Map<String, PlayerData.ApiPlayerData> rawData = GSON.fromJson(response.body(), type);
                    
                    if (rawData != null) {
                        // The new map is built completely before TierCache is touched, so an
                        // exception while converting any record leaves the old cache intact.
                        Map<String, PlayerData> newCache = new ConcurrentHashMap<>();
                        for (Map.Entry<String, PlayerData.ApiPlayerData> entry : rawData.entrySet()) {
                            // Lowercased to match getPlayerTier's lookups; names differing only in
                            // case collapse, the later one in iteration order winning.
                            String key = entry.getKey().toLowerCase();
                            PlayerData.ApiPlayerData apiUser = entry.getValue();
                            PlayerData pData = new PlayerData();
                            pData.username = apiUser.name;
                            pData.uuid = apiUser.discordId;
                            pData.totalPoints = apiUser.totalPoints;
                            // Missing fields default to account "Regular", tags enabled and an
                            // "auto" gamemode preference.
                            pData.acc = apiUser.acc != null ? apiUser.acc : "Regular";
                            pData.enabled = apiUser.enabled != null ? apiUser.enabled : true;
                            pData.preferredGamemode = apiUser.preferredGamemode != null ? apiUser.preferredGamemode : "auto";
                            pData.lastFetchedTime = System.currentTimeMillis();

                            if (apiUser.tiers != null) {
                                for (Map.Entry<String, PlayerData.ApiTierInfo> tEntry : apiUser.tiers.entrySet()) {
                                    pData.gamemodes.put(tEntry.getKey().toLowerCase(), tEntry.getValue().tier);
                                }
                                
                                // Compute default active vanilla tier or similar one
                                if (pData.gamemodes.containsKey("vanilla")) {
                                    pData.active_tier = pData.gamemodes.get("vanilla");
                                } else if (pData.gamemodes.containsKey("sword")) {
                                    pData.active_tier = pData.gamemodes.get("sword");
                                } else if (!pData.gamemodes.isEmpty()) {
                                    pData.active_tier = pData.gamemodes.values().iterator().next();
                                }
                            }
                            computeHighestTier(pData);
                            newCache.put(key, pData);
                        }

                        // Update active cache
                        TierCache.clear();
                        // After the swap the cache is persisted and formatted names are dropped so
                        // every tag is rebuilt from the new data.
                        TierCache.putAll(newCache);
                        
                        // Persist the cache
                        TierCache.saveCache();
                        
                        // Clear the renderer formatted text cache so the updated ranks are re-rendered!
                        TierFPSBoost.clearCache();
                        
                        lastSyncTime = System.currentTimeMillis();

                        // onComplete runs only after the cache is saved, so it always sees the new
                        // entries.
                        if (onComplete != null) {
                            onComplete.run();
                        }
                    } else {
                        if (onFailure != null) onFailure.accept("Empty or invalid database response");
                    }
                } else {
                    if (onFailure != null) onFailure.accept("HTTP error code " + response.statusCode());
                }
            } catch (Exception e) {
                // Also catches exceptions thrown by onComplete, which then trigger onFailure as
                // well.
                AstraTierTagger.LOGGER.error("Failed to sync tier database: " + e);
                if (onFailure != null) onFailure.accept(e.getMessage());
            }
        });
    }

    /**
     * Triggers rebuilding and fetching of database, letting the caller wait for completion or error.
     */
    public static void fetchTierWithCallback(String username, TierCallback callback) {
        // username must be non-null. This path skips the 15-second throttle, so every call
        // downloads the full database.
        String key = username.toLowerCase();
        // A sync that succeeds but lacks this name is reported as not found; transport and HTTP
        // errors pass straight to callback.onFailure.
        syncDatabaseAsync(() -> {
            PlayerData updated = TierCache.get(key);
            if (updated != null) {
                callback.onComplete(updated);
            } else {
                callback.onFailure("Player not found in database");
            }
        }, callback::onFailure);
    }

    /**
     * Throttles on-demand syncs to one per 15 seconds across all names. Inside that window the
     * name is dropped from the pending set without fetching, so a later getPlayerTier call can
     * queue it again; otherwise it is dropped when the sync finishes either way.
     */
    private static void fetchTierAsync(String username) {
        long now = System.currentTimeMillis();
        // lastSyncTime is set before the sync starts, so names seen while it runs take the else
        // branch instead of starting parallel downloads.
        if (now - lastSyncTime > 15000) {
            lastSyncTime = now;
            syncDatabaseAsync(() -> TierCache.getPendingFetches().remove(username.toLowerCase()), 
                              err -> TierCache.getPendingFetches().remove(username.toLowerCase()));
        } else {
            TierCache.getPendingFetches().remove(username.toLowerCase());
        }
    }

    /**
     * Helper to evaluate highest ranking gamemode and set it.
     */
    public static void computeHighestTier(PlayerData pData) {
        if (pData == null) return;
        if (pData.gamemodes == null || pData.gamemodes.isEmpty()) {
            pData.computedGamemode = "vanilla";
            pData.computedTier = pData.active_tier != null ? pData.active_tier : "NONE";
            return;
        }

        // Starting below zero means even zero-weight tiers are collected, so highestModes has at
        // least one entry whenever gamemodes does.
        int maxWeight = -1;
        List<String> highestModes = new ArrayList<>();

        for (Map.Entry<String, String> entry : pData.gamemodes.entrySet()) {
            String mode = entry.getKey();
            String tier = entry.getValue();
            int weight = getTierWeight(tier);

            // Example: sword LT2, axe HT2, pot HT2 weigh 14, 16, 16, leaving axe and pot tied.
            if (weight > maxWeight) {
                maxWeight = weight;
                highestModes.clear();
                highestModes.add(mode);
            } else if (weight == maxWeight) {
                highestModes.add(mode);
            }
        }

        if (!highestModes.isEmpty()) {
            // Ties are broken by a fresh Random, so identical data can yield a different mode
            // after each sync.
            String chosenMode = highestModes.get(new Random().nextInt(highestModes.size()));
            pData.computedGamemode = chosenMode;
            pData.computedTier = pData.gamemodes.get(chosenMode);
        } else {
            pData.computedGamemode = "vanilla";
            pData.computedTier = pData.active_tier != null ? pData.active_tier : "NONE";
        }
    }

    /**
     * Sends the local player's tag status and preferred gamemode to the API server asynchronously.
     */
    public static void updatePlayerStatusOnApiAsync() {
        // The username and update URL are captured on the calling thread; config.enabled and
        // preferredGamemode are read when the task runs.
        TierConfig config = TierConfigManager.get();
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        String username = client.field_1724.method_7334().getName();
        // Derived from the sync URL by replacing "/all-data" with "/update-status"; a URL without
        // that segment is used unchanged.
        String updateUrl = config.apiBaseUrl.replace("/all-data", "/update-status");

        // Clear name cache to instantly update our own rendering mode in-game
        TierFPSBoost.clearCache();

        executor.submit(() -> {
            try {
                Map<String, Object> payload = new HashMap<>();
                payload.put("username", username);
                payload.put("enabled", config.enabled);
                payload.put("preferredGamemode", config.preferredGamemode);

                String json = GSON.toJson(payload);

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(updateUrl))
                        .header("Content-Type", "application/json")
                        .header("User-Agent", "AstraTierTagger/1.0.0 (Fabric Mod)")
                        .POST(HttpRequest.BodyPublishers.ofString(json))
                        .timeout(Duration.ofSeconds(5))
                        .build();

                HttpResponse<String> response = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
                if (response.statusCode() == 200) {
                    AstraTierTagger.LOGGER.info("Successfully updated player status on API server.");
                } else {
                    AstraTierTagger.LOGGER.warn("Failed to update status on API. Server returned code: " + response.statusCode());
                }
            } catch (Exception e) {
                AstraTierTagger.LOGGER.error("Error updating player status on API: " + e.getMessage());
            }
        });
    }

    /**
     * Receives fetchTierWithCallback's result on a pool thread: onComplete with the freshly synced
     * entry, or onFailure with a message that is null when the caught exception has none.
     */
    @Environment(EnvType.CLIENT)
    public interface TierCallback {
        void onComplete(PlayerData data);
        void onFailure(String error);
    }
}
