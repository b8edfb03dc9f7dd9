// Stand-in for the Paper server: an entity with health and effects.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
}
