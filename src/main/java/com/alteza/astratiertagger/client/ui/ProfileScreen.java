/*
 * Looks up one player by name and shows the result as a profile panel. Building the screen adds
 * Update and Close buttons, starts a fetch through TierManager.fetchTierWithCallback and searches
 * client.field_1687.method_18456() for a matching player. The callbacks queue their writes through
 * execute on the class_310 instance, so playerData and statusMessage change there rather than on
 * whatever thread runs the callback. Drawing shows statusMessage while it is set; otherwise, once
 * playerData exists, it draws an entity model, the active-tier badge, stats and a two-column
 * gamemode grid.
 */
package com.alteza.astratiertagger.client.ui;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.client.data.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
public class ProfileScreen extends class_437 {

    private final String targetPlayerName;
    /**
     * Null until the first successful fetch; a later failure keeps the old value, but the status
     * line hides it.
     */
    private PlayerData playerData;
    /**
     * Drawn instead of the panel contents whenever non-null; only a successful fetch clears it.
     */
    private String statusMessage = "§7Loading player data...";
    /**
     * Null when no player matches, in which case drawing falls back to field_1724.
     */
    private class_1657 targetEntity = null;

    public ProfileScreen(String targetPlayerName) {
        super(class_2561.method_43470("Player Profile: " + targetPlayerName));
        this.targetPlayerName = targetPlayerName;
    }

    @Override
    protected void method_25426() {
        // Both buttons sit 30 above the bottom and 20 in from the edges: a 400 by 240 screen puts
        // Update at (20, 210) and Close at (300, 210).
        int btnWidth = 80;
        int btnHeight = 20;

        // Create Update Button
        this.method_37063(new PremiumButton(
            20, this.field_22790 - 30, btnWidth, btnHeight,
            class_2561.method_43470("§a§lUpdate"),
            (button) -> {
                // The status is set before fetching, so the panel shows it until a callback clears
                // or replaces it; each press starts another fetch, and whichever callback runs
                // last decides what is shown.
                statusMessage = "§eRefreshing from API...";
                fetchData();
            }
        ));

        // Create Close Button
        this.method_37063(new PremiumButton(
            this.field_22789 - 20 - btnWidth, this.field_22790 - 30, btnWidth, btnHeight,
            class_2561.method_43470("§c§lClose"),
            (button) -> this.method_25419()
        ));

        fetchData();
        // The entity search runs only here, not on Update.
        findTargetEntity();
    }

    private void fetchData() {
        TierManager.fetchTierWithCallback(targetPlayerName, new TierManager.TierCallback() {
            @Override
            public void onComplete(PlayerData data) {
                class_310.method_1551().execute(() -> {
                    // Setting the data and clearing the status in one queued task lets the next
                    // draw show the panel.
                    ProfileScreen.this.playerData = data;
                    ProfileScreen.this.statusMessage = null;
                });
            }

            @Override
            public void onFailure(String reason) {
                class_310.method_1551().execute(() -> {
                    ProfileScreen.this.statusMessage = "§cFailed: " + reason;
                });
            }
        });
    }

    private void findTargetEntity() {
        class_310 client = class_310.method_1551();
        if (client.field_1687 != null) {
            // The first case-insensitive name match wins and ends the search; field_1724 is
            // checked only if none matches.
            for (class_1657 p : client.field_1687.method_18456()) {
                if (p.method_7334().getName().equalsIgnoreCase(targetPlayerName)) {
                    targetEntity = p;
                    return;
                }
            }
        }
        if (client.field_1724 != null && client.field_1724.method_7334().getName().equalsIgnoreCase(targetPlayerName)) {
            targetEntity = client.field_1724;
        }
    }

    @Override
    public void method_25420(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Dark gradient overlay
        guiGraphics.method_25296(0, 0, this.field_22789, this.field_22790, 0xD510041C, 0xF518062B);
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first so the panel and text sit over it. The buttons are drawn last,
        // on top, without super, which would draw the background again over everything.
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        // Title
        guiGraphics.method_27534(this.field_22793, class_2561.method_43470("§d§lAstraTierTagger §f§lProfile Lookup"), this.field_22789 / 2, 15, 0xFFFFFF);

        // Central background panel
        int boxWidth = 340;
        int boxHeight = 180;
        // The panel is centred: a 400 by 240 screen gives boxX = 30 and boxY = 30.
        int boxX = this.field_22789 / 2 - boxWidth / 2;
        int boxY = this.field_22790 / 2 - boxHeight / 2;

        // Background with border
        guiGraphics.method_25294(boxX, boxY, boxX + boxWidth, boxY + boxHeight, 0xAA111115);
        guiGraphics.method_25294(boxX, boxY, boxX + boxWidth, boxY + 1, 0x88D372F2); // Border
        guiGraphics.method_25294(boxX, boxY + boxHeight - 1, boxX + boxWidth, boxY + boxHeight, 0x88D372F2); // Border
        guiGraphics.method_25294(boxX, boxY, boxX + 1, boxY + boxHeight, 0x88D372F2); // Border
        guiGraphics.method_25294(boxX + boxWidth - 1, boxY, boxX + boxWidth, boxY + boxHeight, 0x88D372F2); // Border

        if (statusMessage != null) {
            guiGraphics.method_27534(this.field_22793, class_2561.method_43470(statusMessage), this.field_22789 / 2, this.field_22790 / 2 - 5, 0xFFFFFF);
        } else if (playerData != null) {
            // Render player avatar or skin model
            int renderX = boxX + 60;
            // The model gets the 60 by 80 rectangle from (renderX - 30, renderY - 80) to (renderX
            // + 30, renderY), that is boxX + 30 to boxX + 90 across and boxY + 70 to boxY + 150
            // down.
            int renderY = boxY + 150;
            int size = 50;

            // Render skin if actual target entity is present, otherwise fallback to our own player representation
            class_1657 entityToRender = targetEntity != null ? targetEntity : class_310.method_1551().field_1724;
            if (entityToRender != null) {
                try {
                    class_490.method_2486(
                        guiGraphics,
                        renderX - 30, renderY - 80, renderX + 30, renderY,
                        size,
                        0.06f,
                        mouseX, mouseY,
                        entityToRender
                    );
                } catch (Exception e) {
                    // Entity rendering errors are ignored
                }
            }

            // Render Player Name and Badge
            String activeTier = playerData.active_tier != null ? playerData.active_tier : "None";
            class_124 activeColor = TierManager.getTierColor(activeTier);
            
            class_2561 badgeText = class_2561.method_43470(activeTier).method_27692(activeColor)
                .method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(playerData.username).method_27692(class_124.field_1068));
            // The badge is centred on renderX, the model's horizontal middle, 15 below the panel
            // top.
            guiGraphics.method_27534(this.field_22793, badgeText, renderX, boxY + 15, 0xFFFFFF);

            // Stats on the right portion of profile
            int statsX = boxX + 130;
            int statsY = boxY + 30;

            // Draw stat keys and values
            guiGraphics.method_27535(this.field_22793, class_2561.method_43470("§eRank Points: §b" + playerData.totalPoints), statsX, statsY, 0xFFFFFF);
            // acc must be non-null here; PlayerData defaults it to "Regular", shown as REGULAR.
            guiGraphics.method_27535(this.field_22793, class_2561.method_43470("§eAccount Type: §a" + playerData.acc.toUpperCase()), statsX, statsY + 12, 0xFFFFFF);
            // The region text is fixed and does not come from playerData.
            guiGraphics.method_27535(this.field_22793, class_2561.method_43470("§eRegion: §dGLOBAL"), statsX, statsY + 24, 0xFFFFFF);

            // Separator line
            guiGraphics.method_25294(statsX, statsY + 38, boxX + boxWidth - 15, statsY + 39, 0x55888888);

            // Render Active Gamemodes grid (2 columns)
            int gridY = statsY + 45;
            // Entries keep the map's iteration order, which decides their grid positions; a null
            // map is treated as empty.
            List<Map.Entry<String, String>> activeModes = new ArrayList<>();
            if (playerData.gamemodes != null) {
                activeModes.addAll(playerData.gamemodes.entrySet());
            }

            if (activeModes.isEmpty()) {
                guiGraphics.method_27535(this.field_22793, class_2561.method_43470("§7No active gamemode records."), statsX, gridY, 0xFFFFFF);
            } else {
                int index = 0;
                for (Map.Entry<String, String> entry : activeModes) {
                    // Two columns 105 apart, rows 16 apart: index 3 gives col 1, row 1, so it
                    // lands at (statsX + 105, gridY + 16).
                    int col = index % 2;
                    int row = index / 2;
                    int itemX = statsX + col * 105;
                    int itemY = gridY + row * 16;

                    String gm = entry.getKey();
                    String val = entry.getValue();
                    // The key picks the icon and the value picks the colour.
                    String icon = TierManager.getGamemodeIcon(gm);
                    class_124 color = TierManager.getTierColor(val);

                    String displayStr = icon + " " + gm.toUpperCase() + ": ";
                    guiGraphics.method_27535(this.field_22793, class_2561.method_43470(displayStr), itemX, itemY, 0xBBBBBB);
                    // The value starts where the label ends, as measured by method_1727, so longer
                    // labels push it right.
                    guiGraphics.method_27535(this.field_22793, class_2561.method_43470(val).method_27692(color), itemX + this.field_22793.method_1727(displayStr), itemY, 0xFFFFFF);
                    index++;
                }
            }
        }

        // Children that are not class_4068 are skipped.
        for (class_364 child : this.method_25396()) {
            if (child instanceof class_4068 drawable) drawable.method_25394(guiGraphics, mouseX, mouseY, partialTick);
        }
    }
}
