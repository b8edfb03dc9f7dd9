// Stand-in for the Paper server: a human entity, who clicks and closes inventories.
package org.bukkit.entity;

import org.bukkit.inventory.InventoryHolder;

public interface HumanEntity extends LivingEntity, InventoryHolder {
    String getName();
}
