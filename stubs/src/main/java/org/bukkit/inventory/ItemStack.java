// Stand-in for the Paper server: a stack of one item type, with an optional name and lore.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable, ConfigurationSerializable {

    private Material type;
    private int      amount;
    private ItemMeta meta;

    public ItemStack(Material type)             { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type   = type;
        this.amount = amount;
    }

    public Material getType()                   { return type; }
    public int getAmount()                      { return amount; }
    public void setAmount(int amount)           { this.amount = amount; }

    /** A copy of the meta, which changes the stack only once handed back to setItemMeta. */
    public ItemMeta getItemMeta()               { return meta == null ? new ItemMeta() : meta.clone(); }
    public boolean setItemMeta(ItemMeta meta)   { this.meta = meta == null ? null : meta.clone(); return true; }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            if (meta != null) copy.meta = meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        return map;
    }

    /** Rebuilds a stack from {@link #serialize()}'s map; an unknown type throws. */
    public static ItemStack deserialize(Map<String, Object> args) {
        Object amount = args.get("amount");
        return new ItemStack(Material.valueOf((String) args.get("type")),
                amount instanceof Number n ? n.intValue() : 1);
    }
}
