// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.inventory.meta;

import org.bukkit.entity.Player;

public final class SkullMeta extends ItemMeta {
    /** The console shows no skin, so the owner is not kept. */
    public boolean setOwningPlayer(Player owner) { return true; }
}
