/*
 * Registers the client-side /tiertagger command tree and turns its subcommands into config
 * changes, database syncs, player lookups and screen opens. The bare command and "toggle" both
 * flip the enabled flag, save it, clear the FPS-boost cache and report the new status. "reload"
 * rereads the config and then starts an async database sync that reports back through success and
 * error callbacks. "check" prints a chat breakdown via checkPlayer, which moves the fetch result
 * back onto the client thread before building any output. "profile" opens a screen and "discord"
 * sends a clickable link, and all sounds go through playSound wrappers that drop any exception.
 */
package com.alteza.astratiertagger.client.commands;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.client.data.PlayerData;
import com.alteza.astratiertagger.client.fps.TierFPSBoost;
import com.alteza.astratiertagger.client.ui.ProfileScreen;
import com.alteza.astratiertagger.config.TierConfig;
import com.alteza.astratiertagger.config.TierConfigManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

@Environment(EnvType.CLIENT)
public class AstraTierTaggerCommand {

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The same tree could be registered under another root label by calling registerRoot
            // again with a different name.
            registerRoot(dispatcher, "tiertagger");
        });
    }

    private static void registerRoot(CommandDispatcher<FabricClientCommandSource> dispatcher, String label) {
        LiteralArgumentBuilder<FabricClientCommandSource> builder = ClientCommandManager.literal(label)
                .executes(context -> {
                    TierConfig config = TierConfigManager.get();
                    config.enabled = !config.enabled;
                    // Saving right away means the flipped flag is kept on disk, and the FPS-boost
                    // cache is cleared on every toggle.
                    TierConfigManager.save();

                    // Clear the FPS boost cache
                    TierFPSBoost.clearCache();

                    // Play toggle sound
                    playSound(class_3417.field_15015, 1.0f);

                    // The § codes colour the status: §a§l gives bold green for ENABLED, and §c§l
                    // gives bold red for DISABLED.
                    String status = config.enabled ? "§a§lENABLED" : "§c§lDISABLED";
                    context.getSource().sendFeedback(class_2561.method_43470("§d§lAstraTierTagger §8» §fMod status: " + status));
                    // Brigadier treats the returned 1 as a successful run.
                    return 1;
                })
                .then(ClientCommandManager.literal("toggle")
                        .executes(context -> {
                            TierConfig config = TierConfigManager.get();
                            config.enabled = !config.enabled;
                            TierConfigManager.save();

                            // Clear the FPS boost cache
                            TierFPSBoost.clearCache();

                            // Play toggle sound
                            playSound(class_3417.field_15015, 1.0f);

                            String status = config.enabled ? "§a§lENABLED" : "§c§lDISABLED";
                            context.getSource().sendFeedback(class_2561.method_43470("§d§lAstraTierTagger §8» §fMod status: " + status));
                            return 1;
                        })
                )
                .then(ClientCommandManager.literal("reload")
                        .executes(context -> {
                            // The config is reread at once, before the "Reloading" line is sent
                            // and the async sync starts.
                            TierConfigManager.load();
                            playSound(class_3417.field_15015, 1.0f);
                            context.getSource().sendFeedback(class_2561.method_43470("§d§lAstraTierTagger §8» §eReloading database from website..."));
                            // The command returns 1 without waiting, so the success or failure
                            // line arrives after the "Reloading" line; only one of the two
                            // callbacks plays its sound and sends its message.
                            TierManager.syncDatabaseAsync(() -> {
                                TierFPSBoost.clearCache();
                                playSound(class_3417.field_14709, 1.0f);
                                context.getSource().sendFeedback(class_2561.method_43470("§d§lAstraTierTagger §8» §aCache and database reloaded successfully."));
                            }, (err) -> {
                                playSound(class_3417.field_15008, 1.0f);
                                context.getSource().sendFeedback(class_2561.method_43470("§d§lAstraTierTagger §8» §cFailed to reload: " + err));
                            });
                            return 1;
                        })
                )
                .then(ClientCommandManager.literal("check")
                        .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    String target = StringArgumentType.getString(context, "player");
                                    playSound(class_3417.field_15015, 1.0f);
                                    checkPlayer(context.getSource()::sendFeedback, target);
                                    return 1;
                                })
                        )
                )
                .then(ClientCommandManager.literal("profile")
                        .then(ClientCommandManager.argument("player", StringArgumentType.word())
                                .executes(context -> {
                                    String target = StringArgumentType.getString(context, "player");
                                    // Opened on the client thread, after the chat screen has closed.
                                    class_310.method_1551().execute(() -> class_310.method_1551().method_1507(new ProfileScreen(target)));
                                    return 1;
                                })
                        )
                )
                .then(ClientCommandManager.literal("discord")
                        .executes(context -> {
                            playSound(class_3417.field_14622, 1.2f);
                            context.getSource().sendFeedback(class_2561.method_43470("§9§l» §b§lJoin our official Discord community:"));
                            // The shown text and the click target are separate strings, so both
                            // must be changed together; hovering shows the "Click to join!"
                            // tooltip.
                            class_2561 discordLink = class_2561.method_43470("§9§l» §b§nhttps://community.example/invite")
                                    .method_27694(style -> style
                                            .method_10958(new class_2558(class_2558.class_2559.field_11749, "https://community.example/invite"))
                                            .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("§bClick to join!")))
                                    );
                            context.getSource().sendFeedback(discordLink);
                            return 1;
                        })
                );

        dispatcher.register(builder);
    }

    /**
     * Sends a "Fetching" line at once, then prints the result when the fetch callback fires; all
     * output goes through feedbackConsumer, so any sink of text components can take it.
     */
    public static void checkPlayer(Consumer<class_2561> feedbackConsumer, String username) {
        feedbackConsumer.accept(class_2561.method_43470("§d§lAstraTierTagger §8» §7Fetching data for §f" + username + "§7..."));
        TierManager.fetchTierWithCallback(username, new TierManager.TierCallback() {
            @Override
            public void onComplete(PlayerData data) {
                // Return result logic to main client thread
                class_310.method_1551().execute(() -> {
                    // This runs before the checks below read data.active_tier and data.gamemodes.
                    TierManager.computeHighestTier(data);

                    // 1. Check if the player has any actual tiers
                    boolean hasAnyTier = false;
                    // A player counts as tiered if active_tier is set and is not "NONE"
                    // (case-insensitive). Only otherwise are the gamemodes scanned for any
                    // non-null, non-"NONE" value; for example, active_tier null with gamemodes
                    // {sword: "NONE", axe: "HT3"} is tiered because of axe.
                    if (data.active_tier != null && !data.active_tier.equalsIgnoreCase("NONE")) {
                        hasAnyTier = true;
                    } else if (data.gamemodes != null) {
                        for (String val : data.gamemodes.values()) {
                            if (val != null && !val.equalsIgnoreCase("NONE")) {
                                hasAnyTier = true;
                                break;
                            }
                        }
                    }

                    if (!hasAnyTier) {
                        playSound(class_3417.field_15008, 1.0f);
                        feedbackConsumer.accept(class_2561.method_43470("§d§lAstraTierTagger §8» §cThis player does not have a tier in the rankings."));
                        return;
                    }

                    // 2. Play success sound
                    playSound(class_3417.field_14627, 1.0f);

                    // 3. Print tier stats breakdown
                    feedbackConsumer.accept(class_2561.method_43470("§8§m----------------------------------------"));
                    feedbackConsumer.accept(class_2561.method_43470("§d§lAstraTierTagger §8» §fProfile: §d§n" + data.username));
                    
                    // Default tier
                    String activeTierStr = data.active_tier != null ? data.active_tier : "None";
                    class_124 activeColor = TierManager.getTierColor(activeTierStr);
                    feedbackConsumer.accept(class_2561.method_43470("  §e§lDefault Tier: ")
                            .method_10852(class_2561.method_43470(activeTierStr).method_27692(activeColor)));
                                    
                    // Iterate over individual gamemode tiers
                    feedbackConsumer.accept(class_2561.method_43470("  §e§lGamemodes:"));
                                    
                    // Rows follow the iteration order of the gamemodes map, and each entry is
                    // listed, including those whose value is "NONE".
                    if (data.gamemodes != null && !data.gamemodes.isEmpty()) {
                        for (Map.Entry<String, String> entry : data.gamemodes.entrySet()) {
                            String gm = entry.getKey();
                            String val = entry.getValue();
                            String icon = TierManager.getGamemodeIcon(gm);
                            class_124 gmColor = TierManager.getTierColor(val);
                            // Gamemode names are uppercased for display, while tier values are
                            // printed as stored.
                            feedbackConsumer.accept(class_2561.method_43470("    §7• " + icon + " §f" + gm.toUpperCase() + ": ")
                                    .method_10852(class_2561.method_43470(val).method_27692(gmColor)));
                        }
                    } else {
                        feedbackConsumer.accept(class_2561.method_43470("    §7• No specific tiers recorded."));
                    }
                    feedbackConsumer.accept(class_2561.method_43470("§8§m----------------------------------------"));
                });
            }

            @Override
            public void onFailure(String reason) {
                // Return failure error logic to main client thread
                class_310.method_1551().execute(() -> {
                    // Play error sound
                    playSound(class_3417.field_15008, 1.0f);

                    // Print clean, standard error message
                    if ("Player not found in database".equalsIgnoreCase(reason)) {
                        feedbackConsumer.accept(class_2561.method_43470("§d§lAstraTierTagger §8» §cThis player does not have a tier in the rankings."));
                    } else {
                        // A null, blank or literal "null" reason is replaced; for example, a
                        // reason of "  " shows as "Unknown connection or API error".
                        String displayReason = (reason != null && !reason.trim().isEmpty() && !"null".equalsIgnoreCase(reason))
                                ? reason
                                : "Unknown connection or API error";
                                
                        feedbackConsumer.accept(class_2561.method_43470("§d§lAstraTierTagger §8» §cFailed to fetch data: " + displayReason));
                    }
                });
            }
        });
    }

    /**
     * Any exception while playing is dropped, so a failed sound never stops the feedback messages
     * that follow.
     */
    private static void playSound(class_3414 sound, float pitch) {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(sound, pitch));
        } catch (Exception ignored) {}
    }

    /**
     * This overload takes a holder, unwraps it with comp_349, and then plays it the same way as
     * the plain sound overload.
     */
    private static void playSound(class_6880<class_3414> soundHolder, float pitch) {
        try {
            class_310.method_1551().method_1483().method_4873(class_1109.method_4758(soundHolder.comp_349(), pitch));
        } catch (Exception ignored) {}
    }
}
