/*
 * End-to-end checks. Each test starts a fresh ConsoleGame in a JUnit temporary directory, drives
 * it with console lines (join, render, key, click, chat, game, look, team, f5 and slash commands),
 * and asserts on rendered frames, chat feedback, the mod's config and cache files, and what the
 * tier API stores. The mod fetches asynchronously, so the first frame after a join is awaited with
 * frameWith, and single frames are used after that. The expected strings fix the tag layout: icon,
 * § colour codes, tier, separator and name, or name first when useSuffix is set.
 */
package com.alteza.astratiertagger;

import static com.alteza.astratiertagger.ConsoleGame.CONFIG;
import static com.alteza.astratiertagger.ConsoleGame.DOWN;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each played through the console game with the mod's mixins woven. */
class JobsTest {
    /**
     * Steve's tag: vanilla's icon and HT1, his highest tier, ahead of his sword LT3, followed by a
     * separator in the tier's colour and then the name.
     */
    static final String STEVE = "\uE008 §eHT1§e | Steve";

    @TempDir
    Path dir;

    @Test
    void startUpReadsConfigSyncsIntoCacheAndLoadsCacheWhenApiIsDown() throws Exception {
        // The first game uses useSuffix, so the tier follows the name; it also writes cache.json,
        // keyed by the lowercased name.
        try (ConsoleGame game = new ConsoleGame(dir, "{\"apiBaseUrl\": \"API\", \"useSuffix\": true}")) {
            game.send("join Steve");
            assertTrue(game.frameWith("nametag: Steve§e | §f\uE008 §eHT1").contains("tab: Steve§e | §f\uE008 §eHT1"));
            assertTrue(game.file("cache.json").contains("\"steve\": {"));
        }
        // This second game runs in the same directory against an unreachable API, so Steve's tag
        // can only come from the cache.json left by the first game, now shown in prefix form.
        try (ConsoleGame game = new ConsoleGame(dir, DOWN)) {
            game.send("join Steve");
            game.frameWith("nametag: §f" + STEVE);
        }
    }

    @Test
    void nametagsShowTierByPreferenceOrHighestAndOwnTagOnlyInThirdPerson() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            // Jeb's preferred uhc LT5 must be shown even though his axe HT4 ranks higher; Notch
            // (enabled false) and Herobrine (no tiers) must stay bare.
            game.send("join Steve Jeb Notch Herobrine");
            // The trailing newline makes this match only the whole nametag line.
            String frame = game.frameWith("nametag: §f" + STEVE + "\n");
            assertTrue(frame.contains("nametag: §f\uE003 §7LT5§7 | Jeb\n"), frame);
            assertTrue(frame.contains("nametag: Notch\n") && frame.contains("nametag: Herobrine\n"), frame);
            assertFalse(frame.contains("| Alex\nnametag"), frame);
            // f5 moves the view to third person, where Alex's own nametag is expected with the
            // sword HT2 tag.
            game.send("f5");
            assertTrue(game.frame().contains("nametag: §f\uE000 §8HT2§8 | Alex\n"));
        }
    }

    @Test
    void tabListIsTaggedUntilSwitchedOff() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("join Steve");
            game.frameWith("tab: §f" + STEVE);
            // key N opens the config screen, the click switches tab tagging off, and the second
            // key N closes it; the nametag must stay tagged.
            game.send("key N", "click Tab List", "key N");
            String frame = game.frame();
            assertTrue(frame.contains("tab: Steve\n") && frame.contains("nametag: §f" + STEVE), frame);
            // Turns tab tagging back on and nametags off, gives Steve the team prefix [Red] and
            // reloads; the tag must go in front of the team-prefixed name.
            game.send("key N", "click Tab List", "click Nametag", "key N", "team Steve [Red]", "/tiertagger reload").await("reloaded successfully");
            assertTrue(game.frame().contains("tab: §f\uE008 §eHT1§e | [Red] Steve\n"));
        }
    }

    @Test
    void chatLinesFromRankedSendersAreTaggedOnce() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("join Steve Herobrine");
            game.frameWith(STEVE);
            // Two player chats, then two server lines: one whose sender sits behind a rank prefix
            // and one with no sender.
            game.send("chat Steve hello", "chat Herobrine hi", "game [VIP] Steve: gg", "game Server restarting");
            String chat = game.frame();
            assertTrue(chat.contains("chat: §f\uE008 §eHT1§e | <Steve> hello\n"), chat);
            // Counts "hello" occurrences: "x hello y" splits into 2 parts, giving 1, so the tagged
            // line must not appear alongside an untagged copy.
            assertEquals(1, chat.split("hello").length - 1, chat);
            assertTrue(chat.contains("chat: <Herobrine> hi\n") && chat.contains("chat: Server restarting\n"), chat);
            assertTrue(chat.contains("chat: §f\uE008 §eHT1§e | [VIP] Steve: gg\n"), chat);
            game.send("key N", "click Chat", "key N", "chat Steve again");
            // The leading newline is the one left over after the previous "end of frame"; with
            // chat tagging off, Steve's line comes through plain.
            assertTrue(game.frame().startsWith("\nchat: <Steve> again\n"));
        }
    }

    @Test
    void targetHudShowsAimedRankedPlayerWhileShowHudIsOn() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, "{\"apiBaseUrl\": \"API\", \"showHud\": true}")) {
            game.send("join Steve Herobrine", "look Steve");
            // The HUD holds one centred text at 213,95 while Steve is aimed at; aiming at unranked
            // Herobrine empties it.
            game.frameWith("hud:\n  text 213,95 centred: Steve (§f\uE008 §eHT1)\nend of frame");
            game.send("look Herobrine");
            assertTrue(game.frame().contains("hud:\nend of frame"));
            // The rewritten config drops showHud, so after the reload the HUD stays empty even
            // when Steve is aimed at.
            game.writeConfig(CONFIG);
            game.send("look Steve", "/tiertagger reload").await("reloaded successfully");
            assertTrue(game.frame().contains("hud:\nend of frame"));
        }
    }

    @Test
    void toggleCommandSwitchesTheModAndSavesIt() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("join Steve");
            game.frameWith(STEVE);
            // A bare /tiertagger flips the mod off, clears every tag and saves enabled false to
            // config.json.
            game.send("/tiertagger").await("Mod status: §c§lDISABLED");
            assertTrue(game.frame().contains("nametag: Steve\n"));
            assertTrue(game.file("config.json").contains("\"enabled\": false"));
            game.send("/tiertagger toggle").await("Mod status: §a§lENABLED");
            assertTrue(game.frame().contains("nametag: §f" + STEVE));
        }
    }

    @Test
    void reloadRereadsConfigAndReportsFailureThenSuccess() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, DOWN)) {
            // join is not awaited; the reload against the unreachable API must report failure, and
            // it must succeed once the config names the live API.
            game.send("join Steve", "/tiertagger reload").await("§cFailed to reload: ");
            game.writeConfig(CONFIG);
            game.send("/tiertagger reload").await("§aCache and database reloaded successfully.");
            assertTrue(game.frame().contains("nametag: §f" + STEVE));
        }
    }

    @Test
    void checkPrintsProfileOrSaysUnrankedOrFailed() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            // A join with no names adds no other player; the profile is read up to the dashed line
            // that ends it.
            game.send("join", "/tiertagger check Steve").await("Fetching data for §fSteve");
            game.await("Profile: §d§nSteve");
            String profile = game.await("-\n");
            assertTrue(profile.contains("Default Tier: §eHT1") && profile.contains("SWORD: §6LT3") && profile.contains("VANILLA: §eHT1"), profile);
            game.send("/tiertagger check Herobrine").await("This player does not have a tier in the rankings.");
            game.send("/tiertagger check Nobody").await("This player does not have a tier in the rankings.");
            // With no name the dispatcher finds no command to run and rejects the line.
            game.send("/tiertagger check").await("Unknown or incomplete command");
            // With the API stopped, a fresh check has to report a fetch failure.
            game.api.stop(0);
            game.send("/tiertagger check Steve").await("§cFailed to fetch data: ");
        }
    }

    @Test
    void discordGivesTheInviteWithItsLink() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("/tiertagger discord").await("Join our official Discord community:");
            // The link's click action is printed in braces after its text.
            game.await("§b§nhttps://community.example/invite {open_url https://community.example/invite}");
        }
    }

    @Test
    void configScreenButtonsFlipSaveRelabelAndPostStatus() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("join Steve");
            game.frameWith(STEVE);
            // Two presses open and close the screen; the third reopens it for the preview of
            // Alex's own tag.
            game.send("key N", "key N");
            assertFalse(game.frame().contains("screen:"));
            game.send("key N");
            assertTrue(game.frame().contains("centred: §f\uE000 §8HT2§8 | Alex\n"));
            game.send("click Icons");
            assertTrue(game.frame().contains("centred: §8HT2§8 | Alex\n"));
            game.send("click Suffix");
            assertTrue(game.frame().contains("centred: Alex§8 | §8HT2\n"));
            // With the separator set to gray, Steve's nametag in the world changes too, not just
            // the preview.
            game.send("click Separator");
            String frame = game.frame();
            assertTrue(frame.contains("centred: Alex§7 | §8HT2\n") && frame.contains("nametag: Steve§7 | §eHT1\n"), frame);
            assertTrue(frame.contains("Icons: §c§lOFF") && frame.contains("Suffix: §a§lON") && frame.contains("Separator: §7§lGRAY"), frame);
            // Each click flips one setting; Display steps the preferred gamemode on from auto.
            game.send("click Nametag", "click Chat", "click Tab List", "click Display", "click Tiers");
            frame = game.frame();
            for (String label : new String[] {"Nametag", "Chat", "Tab List", "Tiers"}) {
                assertTrue(frame.contains(label + ": §c§lOFF"), frame);
            }
            String config = game.file("config.json");
            for (String off : new String[] {"enabled", "showInNametag", "showInChat", "showInTabList", "showIcons", "dynamicSeparatorColor"}) {
                assertTrue(config.contains("\"" + off + "\": false"), config);
            }
            // Pulls the saved preferredGamemode value out of config.json; the screen must show the
            // same mode, and it must not be auto.
            String mode = config.replaceAll("(?s).*\"preferredGamemode\": \"(\\w+)\".*", "$1");
            assertTrue(frame.contains("Display: §b§l" + mode.toUpperCase()) && !mode.equals("auto"), frame);
            // Waits until the API holds Alex with enabled false, then requires the same gamemode
            // there.
            assertEquals(mode, game.apiPlayer("Alex", "enabled", "false").get("preferredGamemode").getAsString());
            game.send("click Done");
            assertFalse(game.frame().contains("screen:"));
        }
    }

    @Test
    void profileScreenShowsPlayerThenUpdateRefetchesAndCloseCloses() throws Exception {
        try (ConsoleGame game = new ConsoleGame(dir, CONFIG)) {
            game.send("join Steve", "/tiertagger profile Steve");
            String frame = game.frameWith("centred: §eHT1§7 | §fSteve");
            // Points and account type come from Steve's DATA entry, and each gamemode line carries
            // its icon.
            assertTrue(frame.contains("Rank Points: §b60") && frame.contains("Account Type: §aPREMIUM"), frame);
            assertTrue(frame.contains(": \uE008 VANILLA: \n") && frame.contains(": \uE000 SWORD: \n"), frame);
            // With the API stopped, Update must show a failure on the screen instead of the
            // profile.
            game.api.stop(0);
            game.send("click Update");
            game.frameWith("centred: §cFailed: ");
            game.send("click Close");
            assertFalse(game.frame().contains("screen:"));
        }
    }

    @Test
    void joiningPostsOwnStatusToTheApi() throws Exception {
        // The configured preferredGamemode sword must reach the API after the join, along with
        // enabled true.
        try (ConsoleGame game = new ConsoleGame(dir, "{\"apiBaseUrl\": \"API\", \"preferredGamemode\": \"sword\"}")) {
            game.send("join");
            assertTrue(game.apiPlayer("Alex", "preferredGamemode", "sword").get("enabled").getAsBoolean());
        }
    }
}
