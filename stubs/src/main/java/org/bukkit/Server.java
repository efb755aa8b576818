// Stand-in of the game server (stubs/): not the real server, and no game is simulated. It loads the
// plug-in that plugin.yml names, ticks 20 times a second and reads one action a line from its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Server {
    final List<Player> players = new ArrayList<>();
    final List<World> worlds = List.of(new World("world"), new World("world_nether"));
    final PluginManager plugins = new PluginManager();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Map<String, Map<String, Object>>> description;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[console] " + message); }
        public boolean hasPermission(String permission) { return true; }
    };
    /** Every line printed, colour codes removed. */
    public final List<String> log = new ArrayList<>();

    /** Loads and enables the plug-in, with its data folder plugins/<name>/ under root. */
    public Server(File root) throws ReflectiveOperationException {
        // Replaces any earlier server every time, which lets tests restart; the real
        // Bukkit.setServer refuses a second server.
        Bukkit.server = this;
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getConstructor().newInstance();
        description = sections(yml);
        plugin.init(this, new File(root, "plugins/" + yml.get("name")), description.get("commands").keySet());
        plugin.onEnable();
    }

    /** plugin.yml's commands and permissions, each a map of names to their settings. */
    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Map<String, Object>>> sections(Map<String, Object> yml) { return (Map) yml; }

    public PluginManager getPluginManager() { return plugins; }

    /** plugin.yml's default for the permission (true, false, op, not op); an undeclared one is op only. */
    public boolean allows(String permission, boolean op) {
        Map<String, Map<String, Object>> declared = description.getOrDefault("permissions", Map.of());
        String value = declared.containsKey(permission) ? String.valueOf(declared.get(permission).get("default")) : "op";
        // Only the exact words true, op and not op grant here; the real server ignores case and
        // also reads spellings such as notop, isop or admin.
        return value.equals("true") || value.equals(op ? "op" : "not op");
    }

    public void print(String line) {
        line = line.replaceAll("\u00a7.", "");
        System.out.println(line);
        log.add(line);
    }

    /** Runs that long in real time, 20 ticks a second. */
    private void run(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
            Thread.sleep(50);
            scheduler.tick();
        }
    }

    /** One console line; false once the server has stopped. */
    public boolean handle(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String verb = words[0], who = words.length > 1 ? words[1] : "";
        Player player = Bukkit.getPlayerExact(who);
        switch (verb) {
            case "": return true;
            case "stop":
                try {
                    plugin.onDisable();
                } catch (RuntimeException e) {
                    print("error: " + e);
                }
                return false;
            case "wait": run((long) (Double.parseDouble(who) * 1000)); return true;
            // Joining only adds the player at world 0 64 0; no PlayerJoinEvent is fired, unlike a
            // real server.
            case "join":
                if (player != null) print(who + " is already online");
                else players.add(new Player(who, words.length > 2 && words[2].equals("op"), new Location(worlds.get(0), 0, 64, 0, 0, 0)));
                return true;
            case "quit": case "run": case "tab": case "chat": case "click": case "move": case "hurt": break;
            default: print("unknown verb: " + verb); return true;
        }
        if (who.equals("console") && (verb.equals("run") || verb.equals("tab"))) {
            command(console, "console", words);
            return true;
        }
        if (player == null) {
            print("no player named " + who);
            return true;
        }
        switch (verb) {
            case "quit":
                plugins.callEvent(new PlayerQuitEvent(player));
                players.remove(player);
                break;
            case "chat":
                String text = line.trim().split("\\s+", 3)[2];
                AsyncPlayerChatEvent chat = new AsyncPlayerChatEvent(player, text);
                // Fired on the same thread that ticks the scheduler, whereas a real server fires
                // AsyncPlayerChatEvent off the main thread for player chat.
                plugins.callEvent(chat);
                if (!chat.isCancelled()) for (Player other : players) other.sendMessage("<" + player.getName() + "> " + text);
                break;
            case "click":
                if (player.getOpenInventory() == null) print(who + " has no menu open");
                else plugins.callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2]),
                        ClickType.valueOf(words.length > 3 ? words[3].toUpperCase(Locale.ROOT) : "LEFT")));
                break;
            case "move":
                World world = words.length > 5 ? Bukkit.getWorld(words[5]) : player.getWorld();
                if (world == null) print("unknown world: " + words[5]);
                else player.walk(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), 0, 0));
                break;
            case "hurt":
                Player attacker = words.length > 2 ? Bukkit.getPlayerExact(words[2]) : null;
                if (words.length > 2 && attacker == null) print("no player named " + words[2]);
                else plugins.callEvent(attacker == null ? new EntityDamageEvent(player) : new EntityDamageByEntityEvent(attacker, player));
                break;
            default:
                command(player, player.getName(), words);
        }
        return true;
    }

    /** run: the command's executor gets (sender, command, label, args); tab: its completer the first argument. */
    private void command(CommandSender sender, String name, String[] words) {
        PluginCommand command = words.length > 2 ? plugin.getCommand(words[2].toLowerCase(Locale.ROOT)) : null;
        if (command == null) {
            print("unknown command: " + (words.length > 2 ? words[2] : ""));
            return;
        }
        String[] args = Arrays.copyOfRange(words, 3, words.length);
        // The completer's list is joined as returned; the real server offers online player names
        // when a completer returns null.
        if (words[0].equals("run")) command.executor.onCommand(sender, command, words[2], args);
        else print("[" + name + "] tab: " + String.join(", ", command.completer.onTabComplete(sender, command, words[2],
                args.length == 0 ? new String[]{""} : args)));
    }

    /** The console: the server ticks while it waits for the next line; the end of the input stops it. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null;) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (boolean running = true; running;) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                server.scheduler.tick();
                continue;
            }
            try {
                running = server.handle(line);
            } catch (Exception e) {
                server.print("error: " + e);
            }
        }
    }
}
