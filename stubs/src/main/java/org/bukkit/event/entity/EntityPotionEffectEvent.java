// Stand-in for the Paper server: an entity event fired before its change is applied.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityPotionEffectEvent extends EntityEvent {
    public EntityPotionEffectEvent(Entity what) { super(what); }
}
