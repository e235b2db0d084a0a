// Stand-in for Fabric Loader's Knot launcher: weaves the mod's mixins, runs its entrypoints, then starts the game.
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Fabric Loader finds every mod on its own, but this launcher reads only the one fabric.mod.json
 * on the class path.
 */
public class KnotClient {
    /** Served by the launcher's own class loader, never woven. */
    private static final List<String> LIBRARIES = List.of("java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.google.", "org.slf4j.", "net.fabricmc.loader.", "net.fabricmc.api.");

    public static void main(String[] args) throws Exception {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                FabricLoader.getInstance().setGameDir(Path.of(args[i + 1]));
            }
        }
        JsonObject mod;
        try (InputStream in = KnotClient.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        MixinBootstrap.init();
        // Each entry must be a plain string here, while Fabric Loader also accepts an object that
        // gives a config and an environment.
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            Mixins.addConfiguration(config.getAsString());
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        ClassLoader game = new GameClassLoader(KnotMixinService.transformerFactory.createTransformer());
        Thread.currentThread().setContextClassLoader(game);

        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Each entry must be a class-name string, while Fabric Loader also accepts Class::member
        // references and objects that give a value and an adapter.
        for (JsonElement main : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(game, main)).onInitialize();
        }
        for (JsonElement client : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(game, client)).onInitializeClient();
        }
        game.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    private static Object create(ClassLoader game, JsonElement entrypoint) throws Exception {
        return game.loadClass(entrypoint.getAsString()).getConstructor().newInstance();
    }

    /** Defines the game's and the mods' classes itself, each passed through the Mixin weaver first. */
    private static class GameClassLoader extends ClassLoader {
        private final IMixinTransformer transformer;

        GameClassLoader(IMixinTransformer transformer) {
            super(KnotClient.class.getClassLoader());
            this.transformer = transformer;
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (LIBRARIES.stream().anyMatch(name::startsWith)) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes = transformer.transformClassBytes(name, name, KnotMixinService.readClass(name));
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                return loaded;
            }
        }
    }
}
