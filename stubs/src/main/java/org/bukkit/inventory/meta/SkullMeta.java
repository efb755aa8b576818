// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public final class SkullMeta extends ItemMeta {
    private Player owner;
    public boolean setOwningPlayer(Player owner) { this.owner = owner; return true; }
}
