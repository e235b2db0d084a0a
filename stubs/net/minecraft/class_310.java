// Stand-in for Minecraft's MinecraftClient: the client's player, world, screen, HUD and task queue.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_1657 field_1724;
    public class_638 field_1687;
    public class_1297 field_1692;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    /** Queues the task; the client thread runs it after the current action. */
    public void execute(Runnable task) {
        // Tasks are always queued here, even on the client thread, while Minecraft's client runs a
        // task at once when it is already on that thread.
        tasks.add(task);
    }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }
}
