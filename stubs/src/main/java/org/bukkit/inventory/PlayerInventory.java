// Stand-in for the Paper server: a player's 41 slots: 0-35 main, 36-39 armour (boots first), 40 off-hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class PlayerInventory extends Inventory {

    public PlayerInventory() { super(InventoryType.PLAYER, 41, "Inventory"); }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(getContents(), 36, 40); }

    public void setArmorContents(ItemStack[] armor) {
        for (int i = 0; i < 4; i++) setItem(36 + i, i < armor.length ? armor[i] : null);
    }

    /** Air, never null, when the off-hand is empty. */
    public ItemStack getItemInOffHand() {
        ItemStack off = getItem(40);
        return off != null ? off : new ItemStack(Material.AIR);
    }

    public void setItemInOffHand(ItemStack item) { setItem(40, item); }
}
