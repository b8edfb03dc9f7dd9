// Stand-in for the Paper server: an entity event fired before its change is applied.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityRegainHealthEvent extends EntityEvent {
    public EntityRegainHealthEvent(Entity what) { super(what); }
}
