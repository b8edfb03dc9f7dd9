// Stand-in for the Paper server: a few effect types, keyed in the minecraft namespace.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

public enum PotionEffectType {
    SPEED, SLOWNESS, HASTE, STRENGTH, REGENERATION, RESISTANCE, FIRE_RESISTANCE, NIGHT_VISION, HEALTH_BOOST;

    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase()); }

    /** The type of that key, or null. */
    public static PotionEffectType getByKey(NamespacedKey key) {
        for (PotionEffectType type : values()) {
            if (type.getKey().equals(key)) return type;
        }
        return null;
    }
}
