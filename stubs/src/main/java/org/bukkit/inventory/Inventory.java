// Stand-in of the game server's API (stubs/): not the real server. A menu: a title and slots.
package org.bukkit.inventory;

public final class Inventory {
    private final InventoryHolder holder;
    public final String title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder; this.title = title; items = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
