/*
 * A Bukkit plugin that handles teleport requests between players. `send` checks permissions,
 * toggles, blocks, worlds, combat, duplicates and cooldowns, then appends a `Request` to
 * `requests`. `accept`, `deny`, `cancel` and `forget` remove requests, and `accept` either
 * teleports at once or records a `Warmup`. A repeating task calls `tick` to expire overdue
 * requests and to finish or cancel warmups. Toggles, block lists and last locations for `/tpo`
 * live in data.yml through `data`, so `onEnable` must run before any other method is used.
 */
package me.yg.tpa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class YGTPA extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * A pending request: `from` asked and `to` answers; `here` true means `to` travels to `from`;
     * `expires` is an epoch-millisecond deadline that both `tick` and `accept` check.
     */
    static final class Request {
        final UUID from, to;
        final boolean here;
        final long expires;

        Request(UUID from, UUID to, boolean here, long expires) {
            this.from = from;
            this.to = to;
            this.here = here;
            this.expires = expires;
        }
    }

    /**
     * A delayed teleport held in `warmups` under the mover's UUID. `start` is the mover's location
     * at accept time, used for the movement check, and `end` is the millisecond time at which
     * `tick` teleports.
     */
    private static final class Warmup {
        UUID dest;
        Location start;
        long end;
    }

    /**
     * Kept in insertion order, and `latest` scans from the end, so the newest matching request
     * wins.
     */
    final List<Request> requests = new ArrayList<>();
    private final Map<UUID, Warmup> warmups = new HashMap<>();
    /**
     * Keyed by "uuid:true" or "uuid:false", so tpa and tpahere cool down separately; each value is
     * the time in milliseconds until which sending is refused.
     */
    private final Map<String, Long> cooldowns = new HashMap<>();
    /**
     * Holds the time in milliseconds until which a player counts as in combat; it is read only
     * through `inCombat` and has effect only while combat-block-enabled is on.
     */
    final Map<UUID, Long> combat = new HashMap<>();
    private File dataFile;
    /**
     * The in-memory view of data.yml; changes reach disk only through `saveData`.
     */
    private YamlConfiguration data;
    Menus menus;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        dataFile = new File(getDataFolder(), "data.yml");
        data = YamlConfiguration.loadConfiguration(dataFile);
        menus = new Menus(this);
        getServer().getPluginManager().registerEvents(new Events(this), this);

        // Each name must be declared in the plugin descriptor, because `getCommand` returns null
        // for an unknown name and the result is used without a check.
        for (String command : new String[]{"tpa", "tpahere", "tpaccept", "tpdeny", "tpaview",
                "tpacancel", "tpatoggle", "tpablock", "tphere", "tpo", "ygtpa"}) {
            PluginCommand found = getCommand(command);
            found.setExecutor(this);
            found.setTabCompleter(this);
        }
        // Runs `tick` every 5 server ticks after a 5-tick delay, so expiry and warmup timing are
        // only as fine as that period (about a quarter second at 20 TPS).
        Bukkit.getScheduler().runTaskTimer(this, new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 5L, 5L);
    }

    @Override
    public void onDisable() {
        // `menus` is assigned during `onEnable`, so null means enabling never got that far and
        // `data` may not be loaded.
        if (menus == null) return;
        menus.closeAll();
        // Records every online player's location (only when tpo-enabled is on), then writes the
        // file once.
        for (Player player : Bukkit.getOnlinePlayers()) storeLocation(player);
        saveData();
    }

    static String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text == null ? "" : text);
    }

    boolean on(String setting) {
        return getConfig().getBoolean("settings." + setting);
    }

    int num(String setting) {
        return getConfig().getInt("settings." + setting);
    }

    /**
     * `values` are key/value pairs: text("sent", "player", "Bob") turns "{player}" into "Bob". An
     * odd trailing value is ignored because the loop needs i+1 < length. A missing message falls
     * back to the key itself.
     */
    String text(String key, String... values) {
        String value = getConfig().getString("messages." + key);
        if (value == null) value = key;
        for (int i = 0; i + 1 < values.length; i += 2) {
            value = value.replace("{" + values[i] + "}", values[i + 1]);
        }
        return color(value);
    }

    void msg(CommandSender target, String key, String... values) {
        // A missing prefix becomes an empty string through `color`.
        target.sendMessage(color(getConfig().getString("prefix")) + text(key, values));
    }

    void sound(Player player, String key) {
        if (!on("sounds-enabled")) return;
        String name = getConfig().getString("sounds." + key);
        // An empty name or "none" silences just that one sound; the name is passed to the client
        // as a sound key string.
        if (name != null && !name.isEmpty() && !name.equalsIgnoreCase("none")) {
            player.playSound(player.getLocation(), name, 1F, 1F);
        }
    }

    String display(Player player) {
        String format = getConfig().getString("settings.player-format");
        if (format == null || format.isEmpty()) format = "%player%";
        String result = format.replace("%player%", player.getName());
        // If PlaceholderAPI throws, the plain name is returned with no format or colour applied.
        if (on("placeholderapi") && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            try {
                result = PlaceholderAPI.setPlaceholders(player, result);
            } catch (Throwable ignored) {
                return player.getName();
            }
        }
        return color(result);
    }

    private void debug(String text) {
        if (on("debug")) getLogger().info("[debug] " + text);
    }

    private boolean worldBlocked(Player player) {
        return getConfig().getStringList("disabled-worlds").contains(player.getWorld().getName());
    }

    boolean inCombat(Player player) {
        Long until = combat.get(player.getUniqueId());
        // Expired entries stay in the map but make this return false.
        return on("combat-block-enabled") && until != null && until > System.currentTimeMillis();
    }

    boolean accepting(UUID player) {
        // "toggled" lists the UUID strings of players who turned requests off; a player who is
        // absent from it is accepting.
        return !data.getStringList("toggled").contains(player.toString());
    }

    void toggle(Player player) {
        List<String> list = new ArrayList<>(data.getStringList("toggled"));
        // `remove` returns true when the UUID was present, so `off` is true exactly when the
        // player was not listed and is now turning requests off.
        boolean off = !list.remove(player.getUniqueId().toString());
        if (off) list.add(player.getUniqueId().toString());
        data.set("toggled", list);
        saveData();
        msg(player, off ? "toggle-off" : "toggle-on");
        sound(player, "toggle");
    }

    private boolean blocked(Player target, Player sender) {
        // "blocked.<target UUID>" lists the UUIDs that the target has blocked; `send` reports a
        // block with the same message as a toggle.
        return data.getStringList("blocked." + target.getUniqueId())
                .contains(sender.getUniqueId().toString());
    }

    private void toggleBlock(Player player, Player target) {
        if (player.getUniqueId().equals(target.getUniqueId())) {
            msg(player, "self");
            return;
        }
        String path = "blocked." + player.getUniqueId();
        List<String> list = new ArrayList<>(data.getStringList(path));
        // Same remove trick as in `toggle`. Blocking also denies any pending request from the
        // blocked player to this player.
        boolean block = !list.remove(target.getUniqueId().toString());
        if (block) {
            list.add(target.getUniqueId().toString());
            Request old = find(target.getUniqueId(), player.getUniqueId());
            if (old != null) deny(player, old);
        }
        data.set(path, list);
        saveData();
        msg(player, block ? "blocked" : "unblocked", "player", target.getName());
    }

    private static String locPath(String name) {
        // Lower-cased, and with dots replaced because '.' separates YAML path levels: "Steve.Jr"
        // becomes "last.steve_jr". `tpo` uses the same key, so its lookup ignores case.
        return "last." + name.toLowerCase(Locale.ROOT).replace('.', '_');
    }

    void storeLocation(Player player) {
        // Only updates `data`; callers must call `saveData` to persist.
        if (!on("tpo-enabled")) return;
        Location loc = player.getLocation();
        String path = locPath(player.getName());
        data.set(path + ".world", loc.getWorld().getName());
        data.set(path + ".x", loc.getX());
        data.set(path + ".y", loc.getY());
        data.set(path + ".z", loc.getZ());
        // Yaw and pitch are stored as doubles and cast back to float in `tpo`.
        data.set(path + ".yaw", (double) loc.getYaw());
        data.set(path + ".pitch", (double) loc.getPitch());
    }

    void saveData() {
        try {
            data.save(dataFile);
        } catch (Exception e) {
            getLogger().warning("Could not save data.yml: " + e.getMessage());
        }
    }

    /**
     * Returns the first request for that exact pair; `send` refuses a duplicate pair, so there is
     * at most one.
     */
    Request find(UUID from, UUID to) {
        for (Request request : requests) {
            if (request.from.equals(from) && request.to.equals(to)) return request;
        }
        return null;
    }

    /**
     * Searches newest first. When `incoming` is true, `player` must be the receiver and `other` is
     * the sender; otherwise the roles swap. With a name, `other` must be online under that name,
     * compared case-insensitively; with null, the newest match is returned.
     */
    private Request latest(UUID player, boolean incoming, String name) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            Request request = requests.get(i);
            UUID other = incoming ? request.from : request.to;
            if ((incoming ? request.to : request.from).equals(player)) {
                if (name == null) return request;
                Player found = Bukkit.getPlayer(other);
                if (found != null && found.getName().equalsIgnoreCase(name)) return request;
            }
        }
        return null;
    }

    void send(Player sender, Player target, boolean here) {
        // Checks run in a fixed order and each failure sends one message and stops, so a later
        // check never runs after an earlier one fails.
        if (!sender.hasPermission(here ? "ygtpa.tpahere" : "ygtpa.tpa")) {
            msg(sender, "no-permission");
            return;
        }
        if (here && !on("tpahere-enabled")) {
            msg(sender, "tpahere-disabled");
            return;
        }
        if (target == null || !target.isOnline() || !sender.canSee(target)) {
            msg(sender, "not-online");
            return;
        }
        if (sender.getUniqueId().equals(target.getUniqueId())) {
            msg(sender, "self");
            return;
        }
        if (!accepting(target.getUniqueId()) || blocked(target, sender)) {
            msg(sender, "not-accepting", "player", target.getName());
            return;
        }
        if (worldBlocked(sender) || worldBlocked(target)) {
            msg(sender, "world-disabled");
            return;
        }
        if (inCombat(sender)) {
            msg(sender, "in-combat");
            return;
        }
        // The same pair is always refused; when multiple-requests is off, any outgoing request
        // from the sender also blocks a new one.
        if (find(sender.getUniqueId(), target.getUniqueId()) != null
                || (!on("multiple-requests") && latest(sender.getUniqueId(), false, null) != null)) {
            msg(sender, "already-pending");
            return;
        }

        long now = System.currentTimeMillis();
        String key = sender.getUniqueId() + ":" + here;
        Long coolUntil = cooldowns.get(key);
        if (coolUntil != null && coolUntil > now && !sender.hasPermission("ygtpa.bypass.cooldown")) {
            // Rounds up to whole seconds: 1500 ms left gives (1500+999)/1000 = 2.
            msg(sender, "cooldown", "seconds", String.valueOf((coolUntil - now + 999) / 1000));
            return;
        }
        // The cooldown starts at send time even if the request is later denied. The bypass
        // permission skips the check above but still sets a new cooldown here.
        cooldowns.put(key, now + 1000L * num(here ? "tpahere-cooldown" : "tpa-cooldown"));

        // The timeout is never under 5 seconds; a configured 0 becomes 5.
        int seconds = Math.max(5, num(here ? "tpahere-timeout" : "request-timeout"));
        requests.add(new Request(sender.getUniqueId(), target.getUniqueId(), here, now + 1000L * seconds));
        msg(sender, here ? "sent-here" : "sent", "player", display(target));
        msg(target, here ? "received-here" : "received", "player", display(sender));

        TextComponent button = new TextComponent(TextComponent.fromLegacyText(text("click-button")));
        // The button runs /tpaview with the sender's name, which `latest` resolves among the
        // clicker's incoming requests.
        button.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpaview " + sender.getName()));
        button.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                TextComponent.fromLegacyText(text("click-hover"))));
        target.spigot().sendMessage(button);
        msg(target, "command-hint", "player", sender.getName());
        sound(sender, "sent");
        sound(target, "received");
        debug(sender.getName() + " -> " + target.getName() + (here ? " (tpahere)" : " (tpa)"));
    }

    void accept(Player target, Request request) {
        // The request must still be listed and not past its deadline, because `tick` may not have
        // removed it yet.
        if (request == null || !requests.contains(request)
                || request.expires < System.currentTimeMillis()) {
            msg(target, "no-request");
            return;
        }
        Player sender = Bukkit.getPlayer(request.from);
        if (sender == null) {
            requests.remove(request);
            msg(target, "not-online");
            return;
        }
        // For a plain tpa the sender travels to the target; for tpahere the target travels to the
        // sender.
        Player mover = request.here ? target : sender;
        Player destination = request.here ? sender : target;
        // The world and combat failures leave the request listed, so it can be accepted again
        // until it expires.
        if (worldBlocked(mover) || worldBlocked(destination)) {
            msg(target, "world-disabled");
            return;
        }
        if (inCombat(mover)) {
            msg(target, "in-combat-accept", "player", mover.getName());
            return;
        }
        requests.remove(request);
        msg(target, "accepted", "player", display(sender));
        msg(sender, "accepted-notify", "player", display(target));
        sound(target, "accept");
        sound(sender, "accept");
        debug(target.getName() + " accepted " + sender.getName());

        // With warmup disabled, or with 0 or fewer seconds, the teleport happens at once.
        int seconds = on("warmup-enabled") ? num("warmup-seconds") : 0;
        if (seconds <= 0) {
            teleport(mover, destination);
            return;
        }
        Warmup warmup = new Warmup();
        warmup.dest = destination.getUniqueId();
        warmup.start = mover.getLocation();
        warmup.end = System.currentTimeMillis() + 1000L * seconds;
        // `put` replaces any existing warmup for this mover, so only the most recent one is kept.
        warmups.put(mover.getUniqueId(), warmup);
        msg(mover, "warmup", "seconds", String.valueOf(seconds));
    }

    void deny(Player player, Request request) {
        // `remove` returning false means the request was already gone, which doubles as the
        // existence check.
        if (request == null || !requests.remove(request)) {
            msg(player, "no-request");
            return;
        }
        Player sender = Bukkit.getPlayer(request.from);
        // "?" stands in when the sender is offline, and the notify step is skipped.
        msg(player, "denied", "player", sender == null ? "?" : display(sender));
        sound(player, "deny");
        if (sender != null) {
            msg(sender, "denied-notify", "player", display(player));
            sound(sender, "deny");
        }
    }

    void cancel(Player player, String name) {
        // Picks the newest outgoing request, filtered by the target's name when one is given.
        Request request = latest(player.getUniqueId(), false, name);
        if (request == null) {
            msg(player, "no-outgoing");
            return;
        }
        requests.remove(request);
        msg(player, "cancelled");
        Player target = Bukkit.getPlayer(request.to);
        if (target != null) msg(target, "cancelled-notify", "player", display(player));
    }

    private void teleport(Player mover, Player destination) {
        // `teleport` returns whether the move succeeded, which picks the message.
        if (mover.teleport(destination.getLocation())) {
            msg(mover, "teleported", "player", display(destination));
        } else {
            msg(mover, "teleport-failed");
        }
    }

    void cancelWarmup(Player mover, String key) {
        // A message is sent only if a warmup was actually pending.
        if (warmups.remove(mover.getUniqueId()) != null) msg(mover, key);
    }

    void forget(Player player) {
        UUID id = player.getUniqueId();
        // Drops every request the leaving player sent or received and notifies the other party if
        // they are online.
        for (Iterator<Request> it = requests.iterator(); it.hasNext();) {
            Request request = it.next();
            if (request.from.equals(id) || request.to.equals(id)) {
                it.remove();
                Player other = Bukkit.getPlayer(request.from.equals(id) ? request.to : request.from);
                if (other != null) msg(other, "player-left", "player", player.getName());
            }
        }
        warmups.remove(id);
        storeLocation(player);
        saveData();
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // Iterates a copy so that removing from `requests` inside the loop is allowed.
        for (Request request : new ArrayList<>(requests)) {
            if (request.expires > now) continue;
            requests.remove(request);
            Player from = Bukkit.getPlayer(request.from);
            Player to = Bukkit.getPlayer(request.to);
            // Expiry messages go out only if both players are online; otherwise the request
            // disappears silently.
            if (from != null && to != null) {
                msg(from, "expired-sender", "player", display(to));
                msg(to, "expired-receiver", "player", display(from));
                sound(from, "expired");
            }
        }
        // A copy of the keys is used because `cancelWarmup` and `remove` change the map during the
        // loop.
        for (UUID id : new ArrayList<>(warmups.keySet())) {
            Warmup warmup = warmups.get(id);
            Player mover = Bukkit.getPlayer(id);
            Player destination = Bukkit.getPlayer(warmup.dest);
            if (mover == null) {
                warmups.remove(id);
                continue;
            }
            if (destination == null) {
                cancelWarmup(mover, "teleport-failed");
                continue;
            }

            Location current = mover.getLocation();
            // Moving more than 0.5 blocks (squared distance 0.25) or changing world cancels the
            // warmup. World names are compared first because `distanceSquared` throws for
            // locations in different worlds, and `||` skips it in that case.
            if (on("cancel-on-move") && (!current.getWorld().getName().equals(warmup.start.getWorld().getName())
                    || current.distanceSquared(warmup.start) > 0.25D)) {
                cancelWarmup(mover, "warmup-moved");
                continue;
            }
            if (now >= warmup.end) {
                warmups.remove(id);
                // Worlds are checked again at completion because, with cancel-on-move off, either
                // player may have changed world during the warmup.
                if (worldBlocked(mover) || worldBlocked(destination)) {
                    msg(mover, "world-disabled");
                } else {
                    teleport(mover, destination);
                }
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String alias, String[] args) {
        // Commands are dispatched by their registered name, so aliases behave exactly like the
        // main command.
        String name = command.getName().toLowerCase(Locale.ROOT);
        String first = args.length > 0 ? args[0] : null;

        if (name.equals("ygtpa")) {
            if (!sender.hasPermission("ygtpa.admin")) {
                msg(sender, "no-permission");
            } else if ("reload".equalsIgnoreCase(first)) {
                reloadConfig();
                msg(sender, "reloaded");
            } else if (sender instanceof Player) {
                menus.admin((Player) sender);
            } else {
                sender.sendMessage("Use /ygtpa reload from console.");
            }
            return true;
        }

        if (!(sender instanceof Player)) {
            msg(sender, "players-only");
            return true;
        }
        Player player = (Player) sender;
        // `getPlayerExact` needs the full name, ignoring case, and yields null otherwise; `send`
        // turns null into "not-online".
        Player target = first == null ? null : Bukkit.getPlayerExact(first);

        if (name.equals("tpa")) {
            if (first == null) {
                if (player.hasPermission("ygtpa.tpa")) menus.players(player, 0);
                else msg(player, "no-permission");
            } else if (first.equalsIgnoreCase("help")) {
                for (String line : getConfig().getStringList("help")) {
                    player.sendMessage(color(line));
                }
            } else {
                send(player, target, false);
            }
        } else if (name.equals("tpahere")) {
            // With no argument this opens the players menu without a permission check here; `send`
            // checks the tpahere permission only when a name is given.
            if (first == null) menus.players(player, 0); else send(player, target, true);
        } else if (name.equals("tpaccept")) {
            // With no argument, `latest` returns the newest incoming request.
            accept(player, latest(player.getUniqueId(), true, first));
        } else if (name.equals("tpdeny")) {
            deny(player, latest(player.getUniqueId(), true, first));
        } else if (name.equals("tpaview")) {
            Request request = latest(player.getUniqueId(), true, first);
            if (request == null) msg(player, "no-request");
            else menus.request(player, request);
        } else if (name.equals("tpacancel")) {
            cancel(player, first);
        } else if (name.equals("tpatoggle")) {
            toggle(player);
        } else if (name.equals("tpablock")) {
            if (target == null) msg(player, "not-online");
            else toggleBlock(player, target);
        } else if (name.equals("tphere")) {
            // `/tphere` moves the target at once, with no request, cooldown or warmup.
            if (!player.hasPermission("ygtpa.tphere")) msg(player, "no-permission");
            else if (target == null) msg(player, "not-online");
            else if (target.teleport(player.getLocation())) msg(player, "tphere", "player", target.getName());
            else msg(player, "teleport-failed");
        } else if (name.equals("tpo")) {
            tpo(player, first);
        }
        return true;
    }

    private void tpo(Player player, String name) {
        if (!player.hasPermission("ygtpa.tpo")) {
            msg(player, "no-permission");
            return;
        }
        if (!on("tpo-enabled")) {
            msg(player, "tpo-disabled");
            return;
        }
        if (name == null) {
            msg(player, "tpo-no-data");
            return;
        }
        String path = locPath(name);
        String worldName = data.getString(path + ".world");
        World world = worldName == null ? null : Bukkit.getWorld(worldName);
        // A missing stored world, or one that is not loaded, counts as no data.
        if (world == null) {
            msg(player, "tpo-no-data");
            return;
        }
        Location target = new Location(world, data.getDouble(path + ".x"), data.getDouble(path + ".y"),
                data.getDouble(path + ".z"), (float) data.getDouble(path + ".yaw"),
                (float) data.getDouble(path + ".pitch"));
        if (player.teleport(target)) msg(player, "tpo-success", "player", name);
        else msg(player, "teleport-failed");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> suggestions = new ArrayList<>();
        // Only the first argument is completed.
        if (args.length != 1) return suggestions;
        List<String> names = new ArrayList<>();
        if (command.getName().equalsIgnoreCase("ygtpa")) {
            names.add("admin");
            names.add("reload");
        } else {
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (sender instanceof Player && !((Player) sender).canSee(player)) continue;
                names.add(player.getName());
            }
        }
        for (String name : names) {
            // The prefix match ignores case; an empty argument matches every name.
            if (name.toLowerCase(Locale.ROOT).startsWith(args[0].toLowerCase(Locale.ROOT))) {
                suggestions.add(name);
            }
        }
        return suggestions;
    }
}
