// Stand-in for the Minecraft (Paper) server that hosts the plug-in; input lines and tasks run on one main thread.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.*;
import net.draycia.carbon.api.CarbonChat;
import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.mineacademy.chatcontrol.ChatControl;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, BukkitScheduler {
    private final ExecutorService mainThread = Executors.newSingleThreadExecutor();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<String> output = new CopyOnWriteArrayList<>();
    private final CommandSender console = new CommandSender("CONSOLE", this::print);
    private final Path root;

    static {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
    }

    public StandInServer(Path root, String... standIns) throws Exception {
        this.root = root;
        Bukkit.setServer(this);
        for (String standIn : standIns) {
            if (standIn.equals("chatcontrol")) {
                commands.put("ch", new PluginCommand("ch", "/ch send <channel> <text>"));
            }
            load(standIn.equals("chatcontrol") ? new ChatControl() : new CarbonChat(), standIn.equals("chatcontrol") ? "ChatControl" : "CarbonChat");
        }
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        ((Map<String, Map<String, Object>>) description.get("commands"))
                .forEach((name, settings) -> commands.put(name, new PluginCommand(name, String.valueOf(settings.get("usage")))));
        load((JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance(), (String) description.get("name"));
        onMainThread(() -> plugins.forEach(plugin -> plugin.setEnabled(true)));
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(Path.of(""), args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            if (!line.isBlank()) {
                server.run(line);
            }
        }
        server.stop();
    }

    private void load(JavaPlugin plugin, String name) {
        plugin.init(this, name, root.resolve("plugins").resolve(name).toFile(), commands);
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
    }

    public void run(String line) {
        onMainThread(() -> {
            try {
                handle(line.trim());
            } catch (RuntimeException error) {
                print("Cannot run '" + line.trim() + "': " + error);
            }
        });
    }

    public void stop() {
        if (mainThread.isShutdown()) {
            return;
        }
        onMainThread(() -> {
            for (int i = plugins.size() - 1; i >= 0; i--) {
                plugins.get(i).setEnabled(false);
            }
        });
        mainThread.shutdown();
    }

    public List<String> output() {
        return output;
    }

    private void handle(String line) {
        String[] words = line.split("\\s+");
        if (words[0].equals("join")) {
            String name = words[1];
            UUID id = words.length > 3 ? UUID.fromString(words[3]) : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            Player player = new Player(name, id, new InetSocketAddress(words.length > 2 ? words[2] : "127.0.0.1", 25565), this::print, this::quit);
            players.put(name, player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("console")) {
            dispatchCommand(console, line.split("\\s+", 2)[1]);
        } else if (!List.of("chat", "op", "quit").contains(words[0])) {
            print("Unknown line: " + line);
        } else if (!players.containsKey(words[1])) {
            print("No player " + words[1] + " is online");
        } else if (words[0].equals("chat")) {
            chat(players.get(words[1]), line.split("\\s+", 3)[2]);
        } else if (words[0].equals("op")) {
            players.get(words[1]).setOp(true);
        } else {
            quit(players.get(words[1]));
        }
    }

    private void quit(Player player) {
        if (players.remove(player.getName(), player)) {
            player.setOnline(false);
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
    }

    private void chat(Player player, String text) {
        // Both events are fired synchronously on the one main thread here, whereas Paper fires
        // AsyncChatEvent for player chat off the main thread.
        PlayerEvent event = text.startsWith("/") ? new PlayerCommandPreprocessEvent(player, text) : new AsyncChatEvent(player, Component.text(text));
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (text.startsWith("/")) {
            dispatchCommand(player, text.substring(1));
        } else {
            players.values().forEach(receiver -> receiver.sendMessage(Component.text("<" + player.getName() + "> " + text)));
        }
    }

    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    private void onMainThread(Runnable task) {
        try {
            mainThread.submit(task).get();
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command " + words[0]));
            return false;
        }
        if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage()));
        }
        return true;
    }

    /**
     * The plugin argument is ignored and nothing is returned, unlike Bukkit's runTask, which
     * returns a BukkitTask for that plugin; here the task is only queued on the single main-thread
     * executor.
     */
    @Override public void runTask(Plugin plugin, Runnable task) { mainThread.execute(task); }
    /**
     * Returns a copy taken at call time, whereas Bukkit returns an unmodifiable view of the online
     * players.
     */
    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * Fixed at 20, while Bukkit reads the player limit from the server's settings.
     */
    @Override public int getMaxPlayers() { return 20; }
    /**
     * Fixed text, while Paper takes the message of the day from the server's settings.
     */
    @Override public Component motd() { return Component.text("A Minecraft Server"); }
    @Override public String getBukkitVersion() { return "1.21.4-R0.1-SNAPSHOT"; }
    @Override public String getVersion() { return "git-Paper-196 (MC: 1.21.4)"; }
    @Override public PluginManager getPluginManager() { return pluginManager; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public CommandSender getConsoleSender() { return console; }
    // Paper's methods, which the plug-in finds by reflection; this stand-in has no tick loop to fall behind.
    public String getMinecraftVersion() { return "1.21.4"; }
    public double[] getTPS() { return new double[]{20.0, 20.0, 20.0}; }
}
