// Stand-in for the Minecraft server: loads the plug-ins in plugins/, holds one world, runs ticks and console commands.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.world.ChunkPopulateEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Bukkit's Server is an interface; this class also runs the game itself, generating the chunks
 * around spawn, loading each jar in plugins/ and ticking about every 50 milliseconds.
 */
public class Server {
    private static final int SPAWN_RADIUS = 2;

    private final File folder;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public Server(File folder) {
        this.folder = folder;
        for (int x = -SPAWN_RADIUS; x <= SPAWN_RADIUS; x++) {
            for (int z = -SPAWN_RADIUS; z <= SPAWN_RADIUS; z++) {
                world.getChunkAt(x, z);
            }
        }
        // The spawn area is populated before any plug-in is enabled, as on a server's start.
        tick();
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    // Loads the plug-in whose plugin.yml this class loader holds, with the data folder plugins/<name>/, and enables it.
    @SuppressWarnings("unchecked")
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        // Only name, main and each command's usage are read from plugin.yml; aliases, permissions
        // and dependencies, which Bukkit honours, are ignored here.
        Map<String, Map<String, String>> declared = (Map<String, Map<String, String>>) description.getOrDefault("commands", Map.of());
        declared.forEach((command, settings) -> commands.put(command, new PluginCommand(settings.get("usage"))));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(1, delay), period));
    }

    // One tick: ChunkPopulateEvent for each chunk generated since the last tick, then the tasks that are due.
    public void tick() {
        currentTick++;
        for (Chunk chunk : world.takeUnpopulated()) {
            pluginManager.callEvent(new ChunkPopulateEvent(chunk));
        }
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due > currentTick) continue;
            if (!task.runnable.isCancelled()) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    e.printStackTrace(System.out);
                }
            }
            if (task.period > 0 && !task.runnable.isCancelled()) {
                task.due += task.period;
            } else {
                tasks.remove(task);
            }
        }
    }

    // A console line: a plug-in's command, run with its arguments.
    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    public void stop() {
        // Each plug-in's onDisable is called and nothing more, while Bukkit also cancels its tasks
        // and unregisters its listeners.
        plugins.forEach(JavaPlugin::onDisable);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        System.out.println("Server started: type a command, or stop");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.out.println("Console closed: " + e.getMessage());
            }
            lines.add("stop");
        });
        console.setDaemon(true);
        console.start();

        CommandSender consoleSender = System.out::println;
        while (true) {
            long start = System.currentTimeMillis();
            for (String line; (line = lines.poll()) != null; ) {
                if (line.trim().equalsIgnoreCase("stop")) {
                    server.stop();
                    return;
                }
                if (!line.isBlank()) server.dispatchCommand(consoleSender, line);
            }
            server.tick();
            Thread.sleep(Math.max(0, 50 - (System.currentTimeMillis() - start)));
        }
    }

    private static final class Task {
        final BukkitRunnable runnable;
        final long period;
        long due;

        Task(BukkitRunnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }
}
