// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
