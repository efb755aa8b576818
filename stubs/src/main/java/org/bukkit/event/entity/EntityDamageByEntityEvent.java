// Stand-in of the game server's API (stubs/): not the real server.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public final class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;
    public EntityDamageByEntityEvent(Entity damager, Entity entity) { super(entity); this.damager = damager; }
    public Entity getDamager() { return damager; }
}
