// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.event;

public interface Listener {
}
