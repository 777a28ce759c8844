// Stand-in for the Paper server: loads the plug-in that plugin.yml names, hands it commands and events, runs its
// tasks on ticks, and reads its console. Players are console-made; all they receive is printed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.yaml.snakeyaml.Yaml;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    final Map<String, Player> players = new LinkedHashMap<>();
    final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final PluginManager pluginManager = new PluginManager();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final World world = new World();
    private final File root;
    private final PrintStream out;
    private final CommandSender console = m -> print("console: " + m);
    private JavaPlugin plugin;

    /** A server whose plug-ins live under root/plugins and whose console prints to out. */
    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public JavaPlugin getPlugin() { return plugin; }

    /** A component as the plain text a console shows. */
    public static String plain(Component c) { return PlainTextComponentSerializer.plainText().serialize(c); }

    /** Prints one line, colour codes left out. */
    public void print(String line) { out.println(line.replaceAll("§.", "")); }

    /** Loads the plug-in that plugin.yml on the class path names, in its folder plugins/NAME, and enables it. */
    @SuppressWarnings("unchecked")
    public void load() throws IOException, ReflectiveOperationException {
        Map<String, Object> yml;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(root, "plugins/" + name), commands.keySet());
        plugin.onEnable();
    }

    public void shutdown() { plugin.onDisable(); }

    public void schedule(BukkitRunnable task) { tasks.add(task); }

    /** Runs n ticks at once; a twentieth of a second each on the plug-in's tasks. */
    public void tick(int n) {
        // No time passes between these ticks, unlike Paper, which spaces them a twentieth of a
        // second apart; only the wait verb sleeps.
        for (int i = 0; i < n; i++) {
            for (BukkitRunnable t : new ArrayList<>(tasks)) t.tick();
            tasks.removeIf(BukkitRunnable::isCancelled);
        }
    }

    private Player player(String name) {
        Player p = Bukkit.getPlayer(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Runs one console line: a verb of the README or a command, as the console or as NAME. */
    public void handle(String line) throws InterruptedException {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            // Adds the player without firing a join event, unlike Paper, which calls
            // PlayerJoinEvent when a player joins.
            case "join" -> players.put(w[1], new Player(w[1], new Location(world,
                    Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]))));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player(w[1])));
                players.remove(w[1]);
            }
            // Only fires the death event; the player is not killed or respawned as on Paper.
            case "die" -> pluginManager.callEvent(new PlayerDeathEvent(player(w[1])));
            case "ride" -> {
                Player p = player(w[1]);
                new Vehicle(p.getLocation()).addPassenger(p);
            }
            case "put" -> {
                Inventory inv = player(w[1]).getOpenInventory();
                if (inv == null) throw new IllegalStateException(w[1] + " has no inventory open");
                inv.addItem(new ItemStack(w[2], Integer.parseInt(w[3])));
            }
            case "wait" -> {
                for (int i = 0; i < Integer.parseInt(w[1]) * 20; i++) {
                    Thread.sleep(50);
                    tick(1);
                }
            }
            case "look" -> look(player(w[1]));
            case "tab" -> {
                String text = line.substring(line.indexOf('/') + 1);
                String[] args = text.split(" ", -1);
                Command c = plugin.getCommand(args[0]);
                CommandSender sender = w[1].startsWith("/") ? console : player(w[1]);
                print("completions: " + (c == null ? List.of() : c.tabComplete(sender, args[0], Arrays.copyOfRange(args, 1, args.length))));
            }
            default -> dispatch(line.startsWith("/") ? console : player(w[0]), line.substring(line.indexOf('/') + 1).trim().split("\\s+"));
        }
    }

    /** A command that throws is reported to its sender, and the server goes on. */
    private void dispatch(CommandSender sender, String[] words) {
        Command c = plugin.getCommand(words[0].toLowerCase());
        if (c == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            c.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            print("[Server] /" + String.join(" ", words) + " failed: " + e);
        }
    }

    private void look(Player p) {
        String n = p.getName();
        print(n + " at " + p.getLocation() + ", " + p.getGameMode()
                + (p.isInsideVehicle() ? ", riding a vehicle at " + p.getVehicle().getLocation() : ""));
        print(n + " inventory: " + Arrays.stream(p.getInventory().getContents()).filter(Objects::nonNull).toList());
        Objective o = p.getScoreboard().getObjective(DisplaySlot.SIDEBAR);
        if (o == null) return;
        print(n + " sidebar: " + plain(o.displayName()));
        p.getScoreboard().getEntries().stream().sorted(Comparator.comparingInt(e -> -o.getScore(e).getScore()))
                .forEach(e -> print(n + " sidebar " + o.getScore(e).getScore() + ": " + e));
    }

    /** Reads console lines until the end of input, then shuts down. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            server.print("> " + line);
            try {
                server.handle(line);
            } catch (RuntimeException e) {
                server.print("error: " + e.getMessage());
            }
        }
        server.shutdown();
    }
}
