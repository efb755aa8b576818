/*
 * Connects server events to the plug-in's menus, chat prompts and teleport state, and keeps no
 * state of its own: everything it reads or edits (the menus' viewers and inputs maps, the combat
 * map, warmups) belongs to the YGTPA passed in. Clicks in a plug-in menu are cancelled and handed
 * to the clicked slot's action. Closing a menu or quitting drops the viewer record, and a pending
 * prompt swallows the player's next chat line. Any damage can cancel a warmup, and a hit between
 * two players marks both as in combat.
 */
package me.yg.tpa;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

final class Events implements Listener {
    private final YGTPA plugin;

    Events(YGTPA plugin) { this.plugin = plugin; }

    /** Clicks in a plug-in menu never move items; the slot's action, if any, runs. */
    @EventHandler
    public void click(InventoryClickEvent event) {
        // Menus are recognised by their holder, not their title; clicks in any other inventory are
        // left untouched.
        if (!(event.getInventory().getHolder() instanceof Menus.Menu)) return;
        event.setCancelled(true);
        // Actions are keyed by raw slot and get the click type, so one slot can act differently on
        // left, right or shift clicks; a slot with no entry does nothing.
        Consumer<ClickType> action = ((Menus.Menu) event.getInventory().getHolder()).actions.get(event.getRawSlot());
        if (action != null) action.accept(event.getClick());
    }

    @EventHandler
    public void close(InventoryCloseEvent event) { plugin.menus.viewers.remove(event.getPlayer().getUniqueId()); }

    /** A pending prompt takes the line; it runs on the main thread because it edits the config and opens menus. */
    @EventHandler
    public void chat(AsyncPlayerChatEvent event) {
        // remove, not get: a prompt takes exactly one line, so the player's next message is
        // ordinary chat again.
        Consumer<String> input = plugin.menus.inputs.remove(event.getPlayer().getUniqueId());
        if (input == null) return;
        // Cancelling keeps the answer out of everyone's chat.
        event.setCancelled(true);
        Bukkit.getScheduler().runTask(plugin, () -> input.accept(event.getMessage()));
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Prompt and viewer entries go too, so a player who rejoins never has an old prompt
        // catching their chat.
        plugin.forget(player);
        plugin.menus.inputs.remove(player.getUniqueId());
        plugin.menus.viewers.remove(player.getUniqueId());
    }

    @EventHandler
    public void damage(EntityDamageEvent event) {
        // Any cause of damage counts, not only other players.
        if (event.getEntity() instanceof Player && plugin.on("cancel-on-damage")) {
            plugin.cancelWarmup((Player) event.getEntity(), "warmup-damaged");
        }
    }

    /** Both players of a fight are in combat for combat-seconds. */
    @EventHandler
    public void fight(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;
        // Both players share one deadline and each new hit overwrites it, so combat lasts
        // combat-seconds from the latest hit: with 10 and a hit at 5000 ms, until is 15000.
        long until = System.currentTimeMillis() + 1000L * plugin.num("combat-seconds");
        plugin.combat.put(event.getEntity().getUniqueId(), until);
        plugin.combat.put(event.getDamager().getUniqueId(), until);
    }
}
