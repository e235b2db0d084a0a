// Stand-in for Minecraft's client main class: a console client that reads one action a line and prints what the player sees.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_268;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5250;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_922;

/**
 * Actions: join NAME... | team NAME PREFIX | /COMMAND | chat NAME TEXT | game TEXT | look NAME | f5 | key K | click LABEL | render |
 * wait MS | quit. Each tick runs END_CLIENT_TICK, then the tasks queued for the client thread.
 */
public class Main {
    private static final class_310 client = class_310.method_1551();
    private static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private static final List<class_640> tabList = new ArrayList<>();
    private static final class_922<class_1657> playerRenderer = new class_922<>();
    private static String username = "Player";

    /**
     * Unlike Minecraft's client main, which parses many launch options and opens a game window,
     * this reads only --username and drives the client from console lines.
     */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) {
                username = args[i + 1];
            }
        }
        // Fabric passes a registry access as the second argument; this stub passes null, so a
        // registration that reads it gets null.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, null);
        BlockingQueue<String> actions = new LinkedBlockingQueue<>();
        Thread keyboard = new Thread(() -> {
            new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).lines().forEach(actions::add);
            actions.add("quit");
        });
        keyboard.setDaemon(true);
        keyboard.start();
        // The client ticks every 50 ms, and after each action.
        String line;
        while (!"quit".equals(line = actions.poll(50, TimeUnit.MILLISECONDS))) {
            if (line != null && !line.isBlank()) {
                act(line.trim());
            }
            tick();
        }
        System.exit(0);
    }

    private static void act(String line) throws InterruptedException {
        String verb = line.split(" ")[0];
        String rest = line.substring(verb.length()).trim();
        switch (verb) {
            case "join" -> join(rest.isEmpty() ? new String[0] : rest.split(" +"));
            case "team" -> {
                String member = rest.split(" ")[0];
                if (client.field_1687 != null) {
                    client.field_1687.teams.put(member, new class_268(class_2561.method_43470(rest.substring(member.length()).trim() + " ")));
                }
            }
            case "chat" -> {
                String sender = rest.split(" ")[0];
                class_5250 message = class_2561.method_43470("<" + sender + "> " + rest.substring(sender.length()).trim());
                // Fabric supplies a signed message and message parameters for received chat; both
                // are null here, leaving only text, sender profile and time.
                if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, null, profile(sender), null, Instant.now())) {
                    client.field_1705.method_1743().method_1812(message);
                }
            }
            case "game" -> {
                class_5250 message = class_2561.method_43470(rest);
                if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
                    client.field_1705.method_1743().method_1812(message);
                }
            }
            case "look" -> {
                client.field_1692 = client.field_1687 == null ? null : client.field_1687.method_18456().stream()
                        .filter(player -> player.method_7334().getName().equalsIgnoreCase(rest)).findFirst().orElse(null);
                System.out.println("looking at: " + (client.field_1692 == null ? "nothing" : rest));
            }
            case "f5" -> {
                client.field_1690.perspective = client.field_1690.perspective.next();
                System.out.println("first person: " + client.field_1690.method_31044().method_31034());
            }
            case "key" -> class_304.registered.stream().filter(key -> key.code == Character.toUpperCase(rest.charAt(0))).forEach(class_304::press);
            case "click" -> click(rest);
            case "render" -> render();
            case "wait" -> {
                long until = System.currentTimeMillis() + Long.parseLong(rest);
                while (System.currentTimeMillis() < until) {
                    Thread.sleep(50);
                    tick();
                }
            }
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("unknown action: " + line);
                    return;
                }
                try {
                    dispatcher.execute(line.substring(1), new FabricClientCommandSource());
                } catch (IllegalArgumentException e) {
                    client.field_1705.method_1743().method_1812(class_2561.method_43470("\u00a7c" + e.getMessage()));
                }
                // The chat screen the command was typed in closes.
                client.method_1507(null);
            }
        }
    }

    private static void join(String[] others) {
        client.field_1687 = new class_638();
        tabList.clear();
        client.field_1724 = addPlayer(username);
        for (String other : others) {
            addPlayer(other);
        }
        System.out.println("joined a world as " + username);
        // Fabric gives JOIN listeners the connection's network handler and packet sender; both are
        // null here.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(null, null, client);
    }

    private static class_1657 addPlayer(String name) {
        GameProfile profile = profile(name);
        class_1657 player = new class_1657(profile);
        client.field_1687.method_18456().add(player);
        tabList.add(new class_640(profile));
        return player;
    }

    /** An offline player's profile, its id made from the name. */
    private static GameProfile profile(String name) {
        // Minecraft prefixes the name with "OfflinePlayer:" before hashing, so these ids differ
        // from the game's offline ones.
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    private static void click(String label) {
        class_4185 button = client.field_1755 == null ? null : client.field_1755.buttons.stream()
                .filter(candidate -> candidate.method_25369().getString().contains(label)).findFirst().orElse(null);
        if (button == null) {
            System.out.println("no button: " + label);
            return;
        }
        client.field_1755.method_25402(button.method_46426() + 1, button.method_46427() + 1, 0);
    }

    private static void tick() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        client.runTasks();
    }

    private static void render() {
        System.out.println("frame:");
        if (client.field_1687 != null) {
            client.field_1687.method_18456().forEach(playerRenderer::render);
            tabList.forEach(entry -> System.out.println("tab: " + entry.tabListName()));
        }
        class_332 context = new class_332();
        System.out.println("hud:");
        // The tick delta is always 0 here, where the game passes the frame's partial tick.
        HudRenderCallback.EVENT.invoker().onHudRender(context, 0);
        context.print();
        if (client.field_1755 != null) {
            System.out.println("screen: " + client.field_1755.title);
            client.field_1755.method_25394(context, 0, 0, 0);
            context.print();
        }
        System.out.println("end of frame");
    }
}
