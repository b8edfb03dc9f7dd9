// Stand-in for the Paper server: a player dragged items across slots.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;

public class InventoryDragEvent extends Event {

    private final HumanEntity whoClicked;

    public InventoryDragEvent(HumanEntity whoClicked) { this.whoClicked = whoClicked; }

    public HumanEntity getWhoClicked() { return whoClicked; }
}
