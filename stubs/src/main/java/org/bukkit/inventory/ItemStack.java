// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }
    /**
     * Once set, the same meta comes back, not a copy as in Bukkit.
     */
    public ItemMeta getItemMeta() { return meta != null ? meta : type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    /** "Name | lore line | lore line", as the console shows a slot. */
    @Override
    public String toString() { return meta == null ? type.name() : meta.toString(); }
}
