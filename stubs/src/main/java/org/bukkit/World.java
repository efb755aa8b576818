// Stand-in of the game server's API (stubs/): not the real server. A world is only its name here.
package org.bukkit;

public final class World {
    private final String name;
    public World(String name) { this.name = name; }
    public String getName() { return name; }
}
