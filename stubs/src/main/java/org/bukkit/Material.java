// Stand-in of the game server's API (stubs/): not the real server. Only the materials the plug-in uses.
package org.bukkit;

public enum Material {
    ARROW, BARRIER, BOOK, CLOCK, COMPARATOR, GRASS_BLOCK, GRAY_DYE, LIME_DYE, LIME_WOOL, NAME_TAG,
    NOTE_BLOCK, PAPER, PLAYER_HEAD, RED_WOOL, REDSTONE, TNT, WRITABLE_BOOK
}
