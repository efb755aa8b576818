// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;

public final class InventoryCloseEvent {
    private final Player player;
    public InventoryCloseEvent(Player player) { this.player = player; }
    public Player getPlayer() { return player; }
}
