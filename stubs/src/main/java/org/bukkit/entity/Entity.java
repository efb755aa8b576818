// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.entity;

import java.util.UUID;

public interface Entity {
    UUID getUniqueId();
}
