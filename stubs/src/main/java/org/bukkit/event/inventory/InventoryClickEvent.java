// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public final class InventoryClickEvent {
    private final Inventory inventory;
    private final int slot;
    private final ClickType click;
    private boolean cancelled;

    public InventoryClickEvent(Inventory inventory, int slot, ClickType click) {
        this.inventory = inventory; this.slot = slot; this.click = click;
    }

    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return slot; }
    public ClickType getClick() { return click; }
    /**
     * Nothing here reads the flag; in Bukkit it stops the item moving.
     */
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
