// Stand-in of the game server's API (stubs/): not the real server. What reaches a player is printed on the console as "[Name] text".
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

public final class Player implements Entity, CommandSender {
    private final String name;
    private final UUID id;
    private final boolean op;
    private Location location;
    private Inventory open;

    /** The UUID follows from the name, so a player keeps it across restarts. */
    public Player(String name, boolean op, Location location) {
        this.name = name;
        this.op = op;
        this.location = location;
        id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
    public World getWorld() { return location.getWorld(); }
    public Location getLocation() { return location; }
    public boolean isOnline() { return Bukkit.getPlayer(id) == this; }
    /** No player is hidden on the stand-in. */
    public boolean canSee(Player other) { return true; }
    public boolean hasPermission(String permission) { return Bukkit.getServer().allows(permission, op); }
    public void sendMessage(String message) { print(message); }
    /**
     * Location, volume and pitch are ignored; only the sound name is printed.
     */
    public void playSound(Location at, String sound, float volume, float pitch) { print("sound " + sound); }
    /**
     * Null when no menu is open, where Bukkit returns an InventoryView rather than the Inventory.
     */
    public Inventory getOpenInventory() { return open; }
    /** Walking: the position changes without a teleport. */
    public void walk(Location to) { location = to; }

    /**
     * Always succeeds and fires no PlayerTeleportEvent, unlike Bukkit, where a cancelled event
     * makes teleport return false.
     */
    public boolean teleport(Location to) {
        location = to;
        print("teleported to " + to);
        return true;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        open = inventory;
        print("menu \"" + inventory.title + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) Bukkit.getServer().print("  " + slot + ": " + inventory.getItem(slot));
        }
    }

    public void closeInventory() {
        if (open == null) return;
        open = null;
        print("menu closed");
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this));
    }

    public Spigot spigot() { return new Spigot(); }

    public final class Spigot {
        /** Prints the text and the command that a click on it runs. */
        public void sendMessage(BaseComponent... components) {
            ClickEvent click = components[0].getClickEvent();
            print(BaseComponent.toPlainText(components) + (click == null ? "" : " (click: " + click.getValue() + ")"));
        }
    }

    private void print(String text) { Bukkit.getServer().print("[" + name + "] " + text); }
}
