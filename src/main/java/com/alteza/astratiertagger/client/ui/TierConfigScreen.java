/*
 * Builds a settings screen with two cards side by side: the left one previews the local player
 * under their tier-formatted name, and the right one holds buttons bound to the shared TierConfig.
 * Each button flips or cycles one config field, saves through TierConfigManager.save, runs
 * whatever side effect that field needs, and then rebuilds its own label. The layout numbers are
 * written out in both init and render, so the buttons placed in init line up with the cards
 * painted each frame only while the two sets agree. render paints the background, header, cards,
 * preview and text, then draws the child widgets itself.
 */
package com.alteza.astratiertagger.client.ui;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.client.data.PlayerData;
import com.alteza.astratiertagger.client.fps.TierFPSBoost;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_490;

@Environment(EnvType.CLIENT)
public class TierConfigScreen extends class_437 {
    /**
     * Set in init from the client's current player. While it is null, render skips the model and
     * labels the preview "Player".
     */
    private class_1657 previewPlayer = null;

    public TierConfigScreen() {
        super(class_2561.method_43470("§d§lAstraTierTagger §f§lConfiguration"));
    }

    @Override
    protected void method_25426() {
        TierConfig config = TierConfigManager.get();
        class_310 client = class_310.method_1551();
        int cardHeight = 155;
        int leftCardWidth = 120;
        int rightCardWidth = 230;
        int gap = 10;
        // Worked layout: totalWidth = 120 + 230 + 10 = 360, so on a 480x270 screen startX = 240 -
        // 180 = 60, startY = 135 - 77 = 58 (integer division), and rightCardX = 60 + 130 = 190.
        int totalWidth = leftCardWidth + rightCardWidth + gap;
        int startX = this.field_22789 / 2 - totalWidth / 2;
        int startY = this.field_22790 / 2 - cardHeight / 2;
        int rightCardX = startX + leftCardWidth + gap;
        int btnWidth = 105;
        int btnHeight = 18;
        int col1X = rightCardX + 8;
        // The second column starts 8 + 105 + 4 = 117 px into the card. With rightCardX 190 it
        // spans 307 to 412, which leaves the same 8 px margin before the card's right edge at 420.
        int col2X = rightCardX + 8 + btnWidth + 4;
        // Rows step by 23 px (an 18 px button plus a 5 px gap), from startY + 32 to startY + 101.
        // Every handler mutates the config instance fetched at the top of init and then saves.
        this.method_37063(new PremiumButton(col1X, startY + 32, btnWidth, btnHeight, this.getEnabledMessage(config), btn -> {
            config.enabled = !config.enabled;
            TierConfigManager.save();
            // Only this toggle and the display-mode cycle also call
            // TierManager.updatePlayerStatusOnApiAsync.
            TierManager.updatePlayerStatusOnApiAsync();
            btn.method_25355(this.getEnabledMessage(config));
        }));
        this.method_37063(new PremiumButton(col2X, startY + 32, btnWidth, btnHeight, this.getIconsMessage(config), btn -> {
            config.showIcons = !config.showIcons;
            TierConfigManager.save();
            // The icon, suffix and separator toggles clear TierFPSBoost's cache; the nametag, chat
            // and tab-list toggles do not.
            TierFPSBoost.clearCache();
            btn.method_25355(this.getIconsMessage(config));
        }));
        this.method_37063(new PremiumButton(col1X, startY + 55, btnWidth, btnHeight, this.getNametagMessage(config), btn -> {
            config.showInNametag = !config.showInNametag;
            TierConfigManager.save();
            btn.method_25355(this.getNametagMessage(config));
        }));
        this.method_37063(new PremiumButton(col2X, startY + 55, btnWidth, btnHeight, this.getSuffixMessage(config), btn -> {
            config.useSuffix = !config.useSuffix;
            TierConfigManager.save();
            TierFPSBoost.clearCache();
            btn.method_25355(this.getSuffixMessage(config));
        }));
        this.method_37063(new PremiumButton(col1X, startY + 78, btnWidth, btnHeight, this.getChatMessage(config), btn -> {
            config.showInChat = !config.showInChat;
            TierConfigManager.save();
            btn.method_25355(this.getChatMessage(config));
        }));
        this.method_37063(new PremiumButton(col2X, startY + 78, btnWidth, btnHeight, this.getSeparatorMessage(config), btn -> {
            config.dynamicSeparatorColor = !config.dynamicSeparatorColor;
            TierConfigManager.save();
            TierFPSBoost.clearCache();
            btn.method_25355(this.getSeparatorMessage(config));
        }));
        this.method_37063(new PremiumButton(col1X, startY + 101, btnWidth, btnHeight, this.getTabMessage(config), btn -> {
            config.showInTabList = !config.showInTabList;
            TierConfigManager.save();
            btn.method_25355(this.getTabMessage(config));
        }));
        // Cycles through "auto" and the gamemodes the local player has cached tier data for
        this.method_37063(new PremiumButton(col2X, startY + 101, btnWidth, btnHeight, this.getDisplayModeMessage(config), btn -> {
            List<String> modes = this.getAvailableModes();
            // The stored value is lowercased before the lookup. Example: modes [auto, vanilla,
            // sword] with "sword" stored gives idx 2, and (2 + 1) % 3 = 0 wraps back to "auto".
            int idx = modes.indexOf(config.preferredGamemode.toLowerCase());
            // A stored mode that is not in the list is treated as "auto", so the click moves to
            // the first gamemode. If the list holds only "auto", the click stays on "auto" because
            // (0 + 1) % 1 = 0.
            if (idx == -1) {
                idx = 0;
            }
            int nextIdx = (idx + 1) % modes.size();
            config.preferredGamemode = modes.get(nextIdx);
            TierConfigManager.save();
            TierManager.updatePlayerStatusOnApiAsync();
            btn.method_25355(this.getDisplayModeMessage(config));
        }));
        int doneWidth = 120;
        int doneHeight = 18;
        // Centres the Done button in the right card: (230 - 120) / 2 = 55 px from its left edge.
        int doneX = rightCardX + (rightCardWidth - doneWidth) / 2;
        this.method_37063(new PremiumButton(doneX, startY + 130, doneWidth, doneHeight, class_2561.method_43470("§a§lDone"), btn -> this.method_25419()));
        // With no player present, previewPlayer keeps its earlier value, which is null on the
        // first init.
        if (client.field_1724 != null) {
            this.previewPlayer = client.field_1724;
        }
    }

    /**
     * Returns "auto" first, followed by the gamemode keys of the cached PlayerData for the local
     * player's profile name, in the map's iteration order. With no player or no cached data the
     * list is just "auto".
     */
    private List<String> getAvailableModes() {
        List<String> modes = new ArrayList<>();
        modes.add("auto");
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            PlayerData data = TierManager.getCachedPlayerData(client.field_1724.method_7334().getName());
            if (data != null && data.gamemodes != null) {
                modes.addAll(data.gamemodes.keySet());
            }
        }
        return modes;
    }

    private class_2561 getDisplayModeMessage(TierConfig config) {
        String pref = config.preferredGamemode;
        // "auto" is matched case-insensitively; any other value is shown upper-cased, so "vanilla"
        // reads "Display: VANILLA".
        if (pref.equalsIgnoreCase("auto")) {
            return class_2561.method_43470("Display: ").method_10852(class_2561.method_43470("AUTO").method_27695(class_124.field_1076, class_124.field_1067));
        }
        return class_2561.method_43470("Display: ").method_10852(class_2561.method_43470(pref.toUpperCase()).method_27695(class_124.field_1075, class_124.field_1067));
    }

    /**
     * Each label helper builds the full text from the current flag, so a click handler only has to
     * call it again after toggling.
     */
    private class_2561 getEnabledMessage(TierConfig config) {
        return config.enabled ? class_2561.method_43470("Tiers: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Tiers: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getIconsMessage(TierConfig config) {
        return config.showIcons ? class_2561.method_43470("Icons: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Icons: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getNametagMessage(TierConfig config) {
        return config.showInNametag ? class_2561.method_43470("Nametag: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Nametag: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getChatMessage(TierConfig config) {
        return config.showInChat ? class_2561.method_43470("Chat: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Chat: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getTabMessage(TierConfig config) {
        return config.showInTabList ? class_2561.method_43470("Tab List: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Tab List: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getSuffixMessage(TierConfig config) {
        return config.useSuffix ? class_2561.method_43470("Suffix: ").method_10852(class_2561.method_43470("ON").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Suffix: ").method_10852(class_2561.method_43470("OFF").method_27695(class_124.field_1061, class_124.field_1067));
    }

    private class_2561 getSeparatorMessage(TierConfig config) {
        // The separator label reads COLOR or GRAY instead of ON/OFF.
        return config.dynamicSeparatorColor ? class_2561.method_43470("Separator: ").method_10852(class_2561.method_43470("COLOR").method_27695(class_124.field_1060, class_124.field_1067)) : class_2561.method_43470("Separator: ").method_10852(class_2561.method_43470("GRAY").method_27695(class_124.field_1080, class_124.field_1067));
    }

    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // A full-screen gradient, followed by one-pixel grid lines every 8 px in both directions.
        // A 270 px tall screen gets horizontal lines at 0, 8, …, 264, which is 34 lines.
        graphics.method_25296(0, 0, this.field_22789, this.field_22790, 0xD50A0214, 0xF5120422);
        int gridColor = 0x07D372F2;
        for (int i = 0; i < this.field_22790; i += 8) {
            graphics.method_25294(0, i, this.field_22789, i + 1, gridColor);
        }
        for (int i = 0; i < this.field_22789; i += 8) {
            graphics.method_25294(i, 0, i + 1, this.field_22790, gridColor);
        }
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The background is painted here first, because the override does not call super (see
        // below).
        this.method_25420(graphics, mouseX, mouseY, partialTick);
        int headerHeight = 32;
        graphics.method_25296(0, 0, this.field_22789, headerHeight, 0xCC110521, 0x55110521);
        graphics.method_25294(0, headerHeight - 1, this.field_22789, headerHeight, 0x88D372F2);
        graphics.method_27535(this.field_22793, class_2561.method_43470("§d§lAstraTierTagger §7| §f§lDashboard"), 15, 11, 0xFFFFFF);
        // These values must match the ones in init, or the cards drift away from the buttons
        // placed there.
        int cardHeight = 155;
        int leftCardWidth = 120;
        int rightCardWidth = 230;
        int gap = 10;
        int totalWidth = leftCardWidth + rightCardWidth + gap;
        int startX = this.field_22789 / 2 - totalWidth / 2;
        int startY = this.field_22790 / 2 - cardHeight / 2;
        int rightCardX = startX + leftCardWidth + gap;
        graphics.method_25294(startX, startY, startX + leftCardWidth, startY + cardHeight, 0xEE110B1E);
        this.drawCardBorder(graphics, startX, startY, leftCardWidth, cardHeight, 0x88D372F2);
        graphics.method_25294(rightCardX, startY, rightCardX + rightCardWidth, startY + cardHeight, 0xEE110B1E);
        this.drawCardBorder(graphics, rightCardX, startY, rightCardWidth, cardHeight, 0x88D372F2);
        if (this.previewPlayer != null) {
            // The model box is 50 px wide and 80 px tall, centred in the left card, with its
            // bottom 15 px above the card's bottom edge. The mouse position is passed on so the
            // model turns toward the cursor.
            int renderX = startX + leftCardWidth / 2;
            int renderY = startY + cardHeight - 15;
            try {
                class_490.method_2486(graphics, renderX - 25, renderY - 80, renderX + 25, renderY, 44, 0.06f, mouseX, mouseY, this.previewPlayer);
            } catch (Exception exception) {
                // preview rendering failures are ignored
            }
        }
        String previewName = this.previewPlayer != null ? this.previewPlayer.method_7334().getName() : "Player";
        // Without a preview player the placeholder name "Player" is still run through
        // TierManager.formatNameWithTier.
        class_2561 formattedPreview = TierManager.formatNameWithTier(previewName, class_2561.method_43470(previewName));
        graphics.method_27534(this.field_22793, formattedPreview, startX + leftCardWidth / 2, startY + 8, 0xFFFFFF);
        graphics.method_27534(this.field_22793, class_2561.method_43470("§d§lSETTINGS"), rightCardX + rightCardWidth / 2, startY + 10, 0xFFFFFF);
        graphics.method_27534(this.field_22793, class_2561.method_43470("§7Configured exactly like AstraTierTagger UI system"), this.field_22789 / 2, this.field_22790 - 18, 0x888888);
        // Drawn last so the buttons sit on top of the card fills. super is not called, as it would
        // draw the background again over everything.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(graphics, mouseX, mouseY, partialTick);
        }
    }

    private void drawCardBorder(class_332 graphics, int x, int y, int w, int h, int color) {
        // The four one-pixel edges lie inside the x..x+w by y..y+h rectangle, so the border
        // overlays the card fill without making it larger.
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y, x + 1, y + h, color);
        graphics.method_25294(x + w - 1, y, x + w, y + h, color);
    }
}
