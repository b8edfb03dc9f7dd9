// Stand-in for the Paper server: an effect of one type, with its duration in ticks and amplifier.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class PotionEffect implements ConfigurationSerializable {

    private final PotionEffectType type;
    private final int              duration;
    private final int              amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        if (type == null) throw new IllegalArgumentException("effect type cannot be null");
        this.type      = type;
        this.duration  = duration;
        this.amplifier = amplifier;
    }

    /** Rebuilds an effect from {@link #serialize()}'s map; an unknown type throws. */
    public PotionEffect(Map<String, Object> map) {
        this(PotionEffectType.getByKey(NamespacedKey.fromString(String.valueOf(map.get("effect")))),
                ((Number) map.get("duration")).intValue(), ((Number) map.get("amplifier")).intValue());
    }

    public PotionEffectType getType() { return type; }
    public int getDuration()          { return duration; }
    public int getAmplifier()         { return amplifier; }

    @Override
    public Map<String, Object> serialize() {
        // Bukkit's map also holds ambient, has-particles and has-icon; this one holds only effect,
        // duration and amplifier.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("effect", type.getKey().toString());
        map.put("duration", duration);
        map.put("amplifier", amplifier);
        return map;
    }
}
