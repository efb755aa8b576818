// Stand-in of the game server's API (stubs/): not the real server. Static access to the running stand-in Server.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    public static Server getServer() { return server; }
    public static BukkitScheduler getScheduler() { return server.scheduler; }
    public static PluginManager getPluginManager() { return server.plugins; }
    /**
     * Gives a fresh list copy, where the real server returns a live read-only view of online
     * players.
     */
    public static List<Player> getOnlinePlayers() { return new ArrayList<>(server.players); }
    public static List<World> getWorlds() { return server.worlds; }

    public static Player getPlayer(UUID id) {
        for (Player p : server.players) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    public static Player getPlayerExact(String name) {
        for (Player p : server.players) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public static World getWorld(String name) {
        for (World w : server.worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }
}
