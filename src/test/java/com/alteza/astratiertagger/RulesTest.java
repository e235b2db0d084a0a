/*
 * Checks the rules the console jobs rely on by calling the mod's classes directly in this JVM:
 * tier weights and colours, choice of the highest tier, gamemode icons, which chat senders are
 * recognised, name formatting, stale-entry refetches, failed syncs and config loading. cache()
 * puts entries straight into the static TierCache, and TierConfigManager's settings are static as
 * well, so every test here shares that state.
 */
package com.alteza.astratiertagger;

import static com.alteza.astratiertagger.client.TierManager.getTierColor;
import static com.alteza.astratiertagger.client.TierManager.getTierWeight;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alteza.astratiertagger.client.TierManager;
import com.alteza.astratiertagger.client.cache.TierCache;
import com.alteza.astratiertagger.client.chat.ChatInterceptor;
import com.alteza.astratiertagger.client.data.PlayerData;
import com.alteza.astratiertagger.client.fps.TierFPSBoost;
import com.alteza.astratiertagger.config.TierConfigManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, through the mod's classes in this JVM (no mixins needed). */
class RulesTest {
    /** A freshly fetched player, so looking it up starts no refetch. */
    static PlayerData cache(String name, String... modeTierPairs) {
        PlayerData data = new PlayerData();
        data.username = name;
        // Reads arguments two at a time: ("sword", "HT3", "pot", "RHT3") gives two entries, and an
        // odd count throws.
        for (int i = 0; i < modeTierPairs.length; i += 2) {
            data.gamemodes.put(modeTierPairs[i], modeTierPairs[i + 1]);
        }
        data.lastFetchedTime = System.currentTimeMillis();
        // Stored under the name as given; later lookups with "KEPT" or the lowercase pending key
        // "stale" show that case is ignored.
        TierCache.put(name, data);
        return data;
    }

    @Test
    void tierWeightsPutRetiredJustAboveActiveAndUnknownAtZero() {
        // HT1 is 20 and LT5 is 2; a retired tier weighs one more than the active one (RHT1 21),
        // and input is trimmed and case-insensitive (" rlt1 " gives 19).
        assertEquals(20, getTierWeight("HT1"));
        assertEquals(21, getTierWeight("RHT1"));
        assertEquals(19, getTierWeight(" rlt1 "));
        assertEquals(2, getTierWeight("LT5"));
        assertTrue(getTierWeight("RHT2") < getTierWeight("LT1") && getTierWeight("RHT2") > getTierWeight("HT2"));
        // An unknown prefix, a non-tier string and null all weigh 0.
        assertEquals(0, getTierWeight("RXT1"));
        assertEquals(0, getTierWeight("S+"));
        assertEquals(0, getTierWeight(null));
    }

    @Test
    void highestTierWinsAndNoTiersGiveTheNoneSentinel() {
        // pot's RHT3 beats sword's HT3 by the retired extra point; axe's LT4 ranks lower.
        PlayerData ranked = cache("Ranked", "sword", "HT3", "pot", "RHT3", "axe", "LT4");
        TierManager.computeHighestTier(ranked);
        assertEquals("pot", ranked.computedGamemode);
        assertEquals("RHT3", ranked.computedTier);

        PlayerData unranked = cache("Unranked");
        TierManager.computeHighestTier(unranked);
        // With no gamemodes the computed tier is "NONE" and getPlayerTier returns null; once
        // active_tier is set, it becomes the computed tier.
        assertEquals("NONE", unranked.computedTier);
        assertNull(TierManager.getPlayerTier("Unranked"));
        unranked.active_tier = "LT2";
        TierManager.computeHighestTier(unranked);
        assertEquals("LT2", unranked.computedTier);
    }

    @Test
    void tierColoursFollowTheRankAndRetiredIsGray() {
        assertEquals(class_124.field_1054, getTierColor("ht1"));
        assertEquals(class_124.field_1063, getTierColor("LT2"));
        assertEquals(class_124.field_1065, getTierColor("HT3"));
        assertEquals(class_124.field_1060, getTierColor("LT4"));
        assertEquals(class_124.field_1080, getTierColor("HT5"));
        // The fifth rank, any retired tier and null share one colour.
        assertEquals(class_124.field_1080, getTierColor("RHT1"));
        assertEquals(class_124.field_1080, getTierColor(null));
    }

    @Test
    void gamemodeIconsStayInTheTaggedRange() {
        // Names are matched regardless of case (VANILLA), and each known mode maps to a single
        // character from E000 to E00A; unknown modes and null give an empty string.
        for (String mode : new String[] {"sword", "axe", "pot", "uhc", "mace", "smp", "smpkit", "nethop", "overall", "VANILLA", "2v2", "diapot"}) {
            String icon = TierManager.getGamemodeIcon(mode);
            assertTrue(icon.length() == 1 && icon.charAt(0) >= '\uE000' && icon.charAt(0) <= '\uE00A', mode);
        }
        assertEquals("", TierManager.getGamemodeIcon("bedwars"));
        assertEquals("", TierManager.getGamemodeIcon(null));
    }

    @Test
    void serverMessagesAreTaggedOnlyWhenTheyStartWithARankedSender() {
        cache("Steve", "vanilla", "HT1");
        cache("Herobrine");
        ChatInterceptor.register();
        ClientReceiveMessageEvents.AllowGame allow = ClientReceiveMessageEvents.ALLOW_GAME.invoker();
        // A false answer withholds the message; each of these forms puts a ranked sender at the
        // start.
        for (String tagged : new String[] {"<Steve> hi", "[VIP] [Mod] Steve: hi", "Steve » hi", "  Steve > hi"}) {
            assertFalse(allow.allowReceiveGameMessage(class_2561.method_43470(tagged), false), tagged);
        }
        // Not withheld: a name that is not at the start, a name not in the cache, an unranked
        // sender, and a bracketed name with no separator after it.
        for (String untouched : new String[] {"hello Steve: hi", "<St> hi", "Herobrine: hi", "[Steve] joined"}) {
            assertTrue(allow.allowReceiveGameMessage(class_2561.method_43470(untouched), false), untouched);
        }
        // With the overlay flag set, even a ranked sender's line passes through.
        assertTrue(allow.allowReceiveGameMessage(class_2561.method_43470("<Steve> hi"), true));
    }

    @Test
    void namesAlreadyTaggedAreNotTaggedTwiceAndPrivatePlayersNotAtAll() {
        cache("Tagged", "vanilla", "HT1");
        // Cleared first so formatted names left over from earlier tests cannot satisfy the
        // assertSame checks below.
        TierFPSBoost.clearCache();
        class_2561 already = class_2561.method_43470("HT1 | Tagged");
        // Text that already carries "HT1 |" or a gamemode icon comes back as the same object.
        assertSame(already, TierManager.formatNameWithTier("Tagged", already));
        class_2561 withIcon = class_2561.method_43470("\uE005 Tagged");
        assertSame(withIcon, TierManager.formatNameWithTier("Tagged", withIcon));
        class_2561 tagged = TierManager.formatNameWithTier("Tagged", class_2561.method_43470("Tagged"));
        assertEquals("\uE008 HT1 | Tagged", tagged.getString());
        // A second call with a new Text still returns the first result object, so the formatted
        // name is reused.
        assertSame(tagged, TierManager.formatNameWithTier("Tagged", class_2561.method_43470("Tagged")));

        // enabled false hides the tier completely, so the name comes back unchanged.
        cache("Hidden", "vanilla", "HT1").enabled = false;
        class_2561 hidden = class_2561.method_43470("Hidden");
        assertNull(TierManager.getPlayerTier("Hidden"));
        assertSame(hidden, TierManager.formatNameWithTier("Hidden", hidden));
    }

    @Test
    void staleEntriesServeTheOldTierAndRefetchAtMostOncePer15Seconds() throws Exception {
        AtomicInteger syncs = new AtomicInteger();
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Counts every request and answers with an empty JSON object, which is 2 bytes.
        api.createContext("/api/all-data", exchange -> {
            syncs.incrementAndGet();
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        api.start();
        try {
            TierConfigManager.get().apiBaseUrl = "http://localhost:" + api.getAddress().getPort() + "/api/all-data";
            // A lastFetchedTime of 0 makes the entry stale; the lookup still returns LT2 at once
            // and starts a single sync.
            cache("Stale", "sword", "LT2").lastFetchedTime = 0;
            assertEquals("LT2", TierManager.getPlayerTier("Stale"));
            // Waits up to 5 s for the pending fetch of "stale" to clear.
            for (int i = 0; i < 100 && TierCache.getPendingFetches().contains("stale"); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, syncs.get());
            // An unknown player gives null and queues no fetch this soon after a sync; 300 ms
            // later there is still only one request.
            assertNull(TierManager.getPlayerTier("Newcomer"));
            assertFalse(TierCache.getPendingFetches().contains("newcomer"));
            Thread.sleep(300);
            assertEquals(1, syncs.get());
        } finally {
            api.stop(0);
        }
    }

    @Test
    void failedSyncKeepsTheOldCache() throws Exception {
        PlayerData kept = cache("Kept", "axe", "HT2");
        TierConfigManager.get().apiBaseUrl = "http://localhost:1/api/all-data";
        CompletableFuture<String> failure = new CompletableFuture<>();
        // Port 1 makes the sync fail; the entry must still be the very object cached before.
        TierManager.syncDatabaseAsync(() -> failure.complete("synced"), error -> failure.complete("failed"));
        assertEquals("failed", failure.get(15, TimeUnit.SECONDS));
        assertSame(kept, TierCache.get("KEPT"));
    }

    @Test
    void configFileIsCreatedReadWithDefaultsForMissingKeysOrIgnoredWhenBroken(@TempDir Path gameDir) throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        Path file = gameDir.resolve("config/astratiertagger/config.json");
        TierConfigManager.init();
        // init writes a config file with defaults when none exists.
        assertTrue(Files.readString(file).contains("\"showInChat\": true"));
        Files.writeString(file, "{\"showHud\": true}");
        TierConfigManager.load();
        // Keys missing from the file take their defaults.
        assertTrue(TierConfigManager.get().showHud && TierConfigManager.get().showInChat);
        Files.writeString(file, "{\"showHud\": tru");
        TierConfigManager.load();
        // A broken file leaves showHud false, not the true loaded just before, and the file itself
        // is not rewritten.
        assertFalse(TierConfigManager.get().showHud);
        assertEquals("{\"showHud\": tru", Files.readString(file));
    }
}
