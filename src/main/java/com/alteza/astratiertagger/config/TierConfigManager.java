/*
 * Keeps the one live TierConfig in a static field and mirrors it to config.json in an
 * "astratiertagger" folder under the loader's config directory. init must run first because it
 * sets configPath: save does nothing while the path is null, and load needs the path to be set.
 */
package com.alteza.astratiertagger.config;

import com.alteza.astratiertagger.AstraTierTagger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class TierConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path configPath;
    /**
     * Starts as defaults, so get() returns a usable object even before init has run.
     */
    private static TierConfig currentConfig = new TierConfig();

    public static void init() {
        Path configDir = FabricLoader.getInstance().getConfigDir().resolve("astratiertagger");
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            AstraTierTagger.LOGGER.error("Failed to create configuration directory!", e);
        }
        configPath = configDir.resolve("config.json");
        load();
    }

    public static TierConfig get() {
        return currentConfig;
    }

    public static void load() {
        // A missing file is created straight away from the current in-memory values.
        if (!Files.exists(configPath)) {
            save();
            return;
        }
        try (Reader reader = Files.newBufferedReader(configPath)) {
            currentConfig = GSON.fromJson(reader, TierConfig.class);
            // Gson returns null for an empty file, so defaults are used in that case.
            if (currentConfig == null) {
                currentConfig = new TierConfig();
            }
        } catch (Exception e) {
            AstraTierTagger.LOGGER.error("Failed to load config file!", e);
            currentConfig = new TierConfig();
        }
    }

    public static void save() {
        if (configPath == null) {
            return;
        }
        // newBufferedWriter truncates the existing file, so each save replaces the whole file with
        // the current config.
        try (Writer writer = Files.newBufferedWriter(configPath)) {
            GSON.toJson(currentConfig, writer);
        } catch (Exception e) {
            AstraTierTagger.LOGGER.error("Failed to save config file!", e);
        }
    }
}
