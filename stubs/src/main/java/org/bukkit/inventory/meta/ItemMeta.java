// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class ItemMeta {
    private String name = "";
    private List<String> lore = new ArrayList<>();

    public void setDisplayName(String name) { this.name = name; }
    /**
     * Keeps the caller's list itself, where Bukkit copies it.
     */
    public void setLore(List<String> lore) { this.lore = lore; }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name);
        for (String line : lore) text.append(" | ").append(line);
        return text.toString();
    }
}
