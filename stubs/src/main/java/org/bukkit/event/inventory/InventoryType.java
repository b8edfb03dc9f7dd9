// Stand-in for the Paper server: the kinds of inventory the stand-in has.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST, ENDER_CHEST, PLAYER
}
