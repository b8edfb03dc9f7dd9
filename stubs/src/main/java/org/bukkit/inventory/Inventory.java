// Stand-in for the Paper server: a row of item slots; an empty slot holds null.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {

    private final ItemStack[]     items;
    private final InventoryType   type;
    private final String          title;

    public Inventory(InventoryType type, int size, String title) {
        this.items  = new ItemStack[size];
        this.type   = type;
        this.title  = title;
    }

    public int getSize()                { return items.length; }
    public InventoryType getType()      { return type; }
    public String getTitle()            { return title; }

    /** The live stack in a slot, or null. */
    public ItemStack getItem(int index) { return items[index]; }

    /** Stores a copy, as a real server does; air empties the slot. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item.clone();
    }

    public ItemStack[] getContents() { return items.clone(); }

    /** Fills every slot from the array; slots past its end are emptied. */
    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) setItem(i, i < contents.length ? contents[i] : null);
    }

    public void clear() { Arrays.fill(items, null); }
}
