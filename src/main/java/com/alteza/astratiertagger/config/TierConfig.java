/*
 * Plain settings object that Gson serializes through TierConfigManager. Because it has a
 * no-argument constructor, the field initializers serve as defaults both for a fresh file and for
 * any field missing from loaded JSON.
 */
package com.alteza.astratiertagger.config;

public class TierConfig {
    public String apiBaseUrl = "http://tierdata.example:21430/api/all-data";
    public boolean enabled = true;
    public String selectedGamemode = "vanilla";
    public boolean showInNametag = true;
    public boolean showInTabList = true;
    public boolean showInChat = true;
    public boolean showHud = false;
    public String prefixFormat = "[%s] ";
    public String suffixFormat = " [%s]";
    public boolean useSuffix = false;
    public boolean showIcons = true;
    public boolean dynamicSeparatorColor = true;
    public String displayedTierType = "selected";
    public boolean autoKitDetect = true;
    public String iconPreset = "classic";
    public boolean previewItzRealMe = true;
    /**
     * Holds "auto" or a gamemode key, and the settings screen cycles it.
     */
    public String preferredGamemode = "auto";
}
