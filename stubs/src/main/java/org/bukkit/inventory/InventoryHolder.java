// Stand-in for the Paper server: whoever owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
}
