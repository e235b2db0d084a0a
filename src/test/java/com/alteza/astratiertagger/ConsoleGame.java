/*
 * Runs the mod in its own JVM, started through KnotClient as player Alex, next to a local tier API
 * from TierApiServer that serves DATA from data.json in the game directory. Tests write console
 * lines to the game's stdin with send. A daemon thread appends every stdout line to one shared
 * buffer, and await searches that buffer from mark onward, so each wait sees only text printed
 * after what earlier waits consumed. frame and frameWith build on await, apiPlayer polls the API
 * over HTTP, and close quits the game and then stops the API.
 */
package com.alteza.astratiertagger;

import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import tierapi.TierApiServer;

/**
 * The console game with the mod, launched as a player launches it: its own JVM, through the stand-in Knot
 * launcher, as player Alex, against a stand-in tier API serving DATA.
 */
final class ConsoleGame implements AutoCloseable {
    /**
     * Five players for the rules under test: Alex is the launched player's own name, Jeb and Alex
     * name a preferred gamemode, Notch has enabled false and Herobrine has an empty tiers object.
     */
    static final String DATA = """
            {"Steve": {"name": "Steve", "tiers": {"vanilla": {"tier": "HT1"}, "sword": {"tier": "LT3"}}, "totalPoints": 60, "acc": "premium"},
             "Alex": {"name": "Alex", "tiers": {"sword": {"tier": "HT2"}, "pot": {"tier": "LT4"}}, "preferredGamemode": "pot"},
             "Jeb": {"name": "Jeb", "tiers": {"axe": {"tier": "HT4"}, "uhc": {"tier": "LT5"}}, "preferredGamemode": "uhc"},
             "Notch": {"name": "Notch", "tiers": {"vanilla": {"tier": "HT3"}}, "enabled": false},
             "Herobrine": {"name": "Herobrine", "tiers": {}}}""";
    /** A config.json naming the stand-in API; API in a config is replaced by its address. */
    static final String CONFIG = "{\"apiBaseUrl\": \"API\"}";
    /**
     * An API address the tests rely on failing (port 1 on localhost), so syncs and reloads fail
     * and the mod has only its cache file to go on.
     */
    static final String DOWN = "{\"apiBaseUrl\": \"http://localhost:1/api/all-data\"}";

    /**
     * Tests stop this server mid-game to make the mod's later fetches fail.
     */
    final HttpServer api;
    final String apiUrl;
    final Path configDir;
    private final Process process;
    private final PrintWriter input;
    /**
     * StringBuffer because the reader thread appends while the test thread searches; its methods
     * are synchronized.
     */
    private final StringBuffer output = new StringBuffer();
    /**
     * Offset into output where the next await starts searching; only await moves it, and only
     * forward.
     */
    private int mark;

    ConsoleGame(Path gameDir, String config) throws IOException {
        Files.writeString(gameDir.resolve("data.json"), DATA);
        // Port 0 lets the system pick a free port, which is then read back to build apiUrl.
        api = TierApiServer.start(0, gameDir.resolve("data.json"));
        apiUrl = "http://localhost:" + api.getAddress().getPort() + "/api/all-data";
        configDir = Files.createDirectories(gameDir.resolve("config/astratiertagger"));
        // With null, no config.json is written before launch.
        if (config != null) {
            writeConfig(config);
        }
        // Uses this JVM's java binary and classpath so the child loads the same classes; stderr
        // goes to stderr.log so it is kept out of the stdout that await parses.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.launch.knot.KnotClient",
                "--username", "Alex", "--gameDir", gameDir.toString())
                .redirectError(gameDir.resolve("stderr.log").toFile()).start();
        // Autoflush, so each println reaches the game at once instead of sitting in a buffer.
        input = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))
                .lines().forEach(line -> output.append(line).append('\n')));
        // Daemon, so this thread, which blocks on the game's stdout, cannot keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    void writeConfig(String config) throws IOException {
        Files.writeString(configDir.resolve("config.json"), config.replace("API", apiUrl));
    }

    String file(String name) throws IOException {
        return Files.readString(configDir.resolve(name));
    }

    /**
     * Returns this so a send can be chained straight into await.
     */
    ConsoleGame send(String... lines) {
        for (String line : lines) {
            input.println(line);
        }
        return this;
    }

    /** Waits for text after what earlier waits consumed, and returns the output up to its end. */
    String await(String text) throws InterruptedException {
        // 400 polls of 50 ms give roughly a 20-second limit before the test fails.
        for (int i = 0; i < 400; i++) {
            int at = output.indexOf(text, mark);
            if (at >= 0) {
                // Example: with mark 10 and the text found at 30 with length 12, this returns
                // characters 10 to 41 and moves mark to 42.
                String seen = output.substring(mark, at + text.length());
                mark = at + text.length();
                return seen;
            }
            Thread.sleep(50);
        }
        // fail always throws; the return only satisfies the compiler.
        return fail("No \"" + text + "\" in:\n" + output.substring(mark));
    }

    String frame() throws InterruptedException {
        // Because await stops right after "end of frame", the newline ending that line is left at
        // the start of the next frame's text.
        return send("render").await("end of frame");
    }

    /** Renders until a frame holds text, once the mod's asynchronous work has landed. */
    String frameWith(String text) throws InterruptedException {
        // Up to 100 frames, with 100 ms between them, before giving up.
        for (int i = 0; i < 100; i++) {
            String frame = frame();
            if (frame.contains(text)) {
                return frame;
            }
            Thread.sleep(100);
        }
        return fail("No frame with \"" + text + "\"");
    }

    /** What the API now serves for a player, polled until it holds the expected field value. */
    JsonObject apiPlayer(String name, String field, String expected) throws Exception {
        for (int i = 0; i < 100; i++) {
            try (var in = new URL(apiUrl).openStream()) {
                JsonObject player = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(name);
                // Compared as strings, so a JSON false matches the expected "false".
                if (player.has(field) && player.get(field).getAsString().equals(expected)) {
                    return player;
                }
            }
            Thread.sleep(50);
        }
        return fail(name + " never had " + field + " = " + expected);
    }

    @Override
    public void close() throws InterruptedException {
        send("quit");
        // The game gets ten seconds to exit after quit and is then killed; the API is stopped only
        // after that, with no delay.
        if (!process.waitFor(10, java.util.concurrent.TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        api.stop(0);
    }
}
