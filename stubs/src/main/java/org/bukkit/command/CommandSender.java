// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
