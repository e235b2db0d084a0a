/*
 * Plain client-side holders for one player's tier record. PlayerData keeps the values the screens
 * read, with defaults and a string-to-string gamemodes map. ApiPlayerData instead maps each key to
 * an ApiTierInfo that wraps a single tier string.
 */
package com.alteza.astratiertagger.client.data;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PlayerData {
    public String username;
    public String uuid;
    public String active_tier;
    public Map<String, String> gamemodes = new HashMap<>();
    public int totalPoints = 0;
    /**
     * ProfileScreen upper-cases this, so it must stay non-null.
     */
    public String acc = "Regular";
    public String computedGamemode;
    public String computedTier;
    public Boolean enabled = true;
    public String preferredGamemode = "auto";
    public long lastFetchedTime = 0;

    @Environment(EnvType.CLIENT)
    public static class ApiTierInfo {
        public String tier;
    }

    @Environment(EnvType.CLIENT)
    public static class ApiPlayerData {
        public String name;
        public String discordId;
        public Map<String, ApiTierInfo> tiers;
        public int totalPoints = 0;
        public String acc;
        public Boolean enabled;
        public String preferredGamemode;
    }
}
