package dev.soldezo.persistence;

import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.model.TeamState;
import dev.soldezo.util.SyncLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;

/**
 * Handles YAML-based persistence of team vitals and inventories to
 * {@code states.yml} in the plugin's data folder.
 *
 * <p>All serialisation is performed synchronously on the calling thread.</p>
 *
 * <p>Format example:</p>
 * <pre>
 * mygroup:
 *   lastUpdatedTick: 12345
 *   health: 18.5
 *   maxHealth: 20.0
 *   absorption: 4.0
 *   food: 17
 *   saturation: 3.2
 *   exhaustion: 0.5
 *   expLevel: 5
 *   expProgress: 0.42
 *   totalExp: 80
 *   deathCount: 2
 *   inventory: [...]      # list of ItemStack
 *   enderChest: [...]     # list of ItemStack
 *   potionEffects: [...]  # list of serialised PotionEffect maps
 *   advancements:
 *     - minecraft:story/mine_stone
 * </pre>
 */
public final class PersistenceManager {

    private static final String STATES_FILE = "states.yml";

    private final SoldeZoPlugin plugin;
    private final SyncLogger log;
    private final File statesFile;

    public PersistenceManager(SoldeZoPlugin plugin, SyncLogger log) {
        this.plugin     = plugin;
        this.log        = log;
        this.statesFile = new File(plugin.getDataFolder(), STATES_FILE);
    }

    // ────────────────────────────────────── Load ───────────────────────────────

    /**
     * Loads all persisted group states from disk.
     *
     * @return a map of groupId → {@link TeamState}; empty if no file exists
     */
    public Map<String, TeamState> loadAll() {
        Map<String, TeamState> result = new HashMap<>();

        if (!statesFile.exists()) {
            return result;
        }

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(statesFile);
        for (String key : yaml.getKeys(false)) {
            // Keys on disk are escaped; restore the original group id
            String groupId = unescapeDots(key);
            // Each group is read on its own, so one broken section only drops that group from the
            // result.
            try {
                result.put(groupId, deserialize(yaml, groupId));
            } catch (Exception e) {
                log.warn("Failed to load state for group=" + groupId + ": " + e.getMessage());
                plugin.getLogger().log(Level.WARNING, "State load error", e);
            }
        }

        log.debug("PERSISTENCE", "Loaded " + result.size() + " states from " + STATES_FILE);
        return result;
    }

    // ────────────────────────────────────── Save ───────────────────────────────

    /**
     * Writes all group states to {@code states.yml}.
     *
     * @param stateMap map of groupId → {@link TeamState} to persist
     */
    public void saveAll(ConcurrentHashMap<String, TeamState> stateMap) {
        // A fresh config is written over the whole file, so groups absent from stateMap, or
        // failing to serialize, are gone on the next load.
        YamlConfiguration yaml = new YamlConfiguration();

        // ConcurrentHashMap iteration never throws on concurrent updates, but may or may not
        // include entries changed meanwhile.
        for (Map.Entry<String, TeamState> entry : stateMap.entrySet()) {
            try {
                serialize(yaml, entry.getKey(), entry.getValue());
            } catch (Exception e) {
                log.warn("Failed to save state for group=" + entry.getKey() + ": " + e.getMessage());
            }
        }

        // The data folder may not exist before the first save. If it cannot be made, the failure
        // shows up as an IOException from save.
        plugin.getDataFolder().mkdirs();
        try {
            yaml.save(statesFile);
            // The count includes entries that failed to serialize and were left out.
            log.debug("PERSISTENCE", "Saved " + stateMap.size() + " states to " + STATES_FILE);
        } catch (IOException e) {
            log.severe("Could not save states to disk: " + e.getMessage());
            plugin.getLogger().log(Level.SEVERE, "State save error", e);
        }
    }

    // ────────────────────────── Serialisation helpers ─────────────────────────

    private void serialize(YamlConfiguration yaml, String groupId, TeamState state) {
        // Dots would otherwise split one group id into nested YAML sections, so "a.b" is stored
        // under "a§dot§b".
        String prefix = escapeDots(groupId) + ".";

        yaml.set(prefix + "lastUpdatedTick",  state.getLastUpdatedTick());
        yaml.set(prefix + "health",           state.getHealth());
        yaml.set(prefix + "maxHealth",        state.getMaxHealth());
        yaml.set(prefix + "absorption",       state.getAbsorption());
        yaml.set(prefix + "food",             state.getFood());
        yaml.set(prefix + "saturation",       state.getSaturation());
        yaml.set(prefix + "exhaustion",       state.getExhaustion());
        yaml.set(prefix + "expLevel",         state.getExpLevel());
        yaml.set(prefix + "expProgress",      state.getExpProgress());
        yaml.set(prefix + "totalExp",         state.getTotalExp());
        yaml.set(prefix + "deathCount",       state.getDeathCount());

        // Inventory
        yaml.set(prefix + "inventory",        state.getInventoryContents());
        yaml.set(prefix + "enderChest",       state.getEnderChestContents());

        // Potion effects
        List<Map<String, Object>> effectList = new ArrayList<>();
        for (PotionEffect eff : state.getPotionEffects()) {
            effectList.add(eff.serialize());
        }
        yaml.set(prefix + "potionEffects", effectList);

        // Advancements
        yaml.set(prefix + "advancements", new ArrayList<>(state.getAdvancements()));
    }

    @SuppressWarnings("unchecked")
    private TeamState deserialize(YamlConfiguration yaml, String groupId) {
        // The id passed in is already unescaped by loadAll, so it is escaped again to find the
        // same section serialize wrote.
        String prefix = escapeDots(groupId) + ".";
        TeamState state = new TeamState(groupId);

        state.setLastUpdatedTick(yaml.getLong(prefix + "lastUpdatedTick",  0L));
        state.setMaxHealth(      yaml.getDouble(prefix + "maxHealth",       20.0));
        state.setHealth(         yaml.getDouble(prefix + "health",          20.0));
        state.setAbsorption(     yaml.getDouble(prefix + "absorption",      0.0));
        state.setFood(           yaml.getInt(prefix + "food",               20));
        // Floats are read back as doubles and narrowed to fit the float setters.
        state.setSaturation((float) yaml.getDouble(prefix + "saturation",   5.0));
        state.setExhaustion((float) yaml.getDouble(prefix + "exhaustion",   0.0));
        state.setExpLevel(       yaml.getInt(prefix + "expLevel",           0));
        state.setExpProgress((float) yaml.getDouble(prefix + "expProgress", 0.0));
        state.setTotalExp(       yaml.getInt(prefix + "totalExp",           0));
        state.setDeathCount(     yaml.getInt(prefix + "deathCount",         0));

        // Inventory
        state.setInventoryContents( loadItemArray(yaml, prefix + "inventory",  TeamState.INVENTORY_SLOTS));
        state.setEnderChestContents(loadItemArray(yaml, prefix + "enderChest", TeamState.ENDER_SLOTS));

        // Potion effects
        List<?> rawEffects = yaml.getList(prefix + "potionEffects", new ArrayList<>());
        List<PotionEffect> effects = new ArrayList<>();
        for (Object raw : rawEffects) {
            // Entries that are not maps are skipped silently; maps the constructor rejects are
            // logged and skipped.
            if (raw instanceof Map<?, ?> map) {
                try {
                    effects.add(new PotionEffect((Map<String, Object>) map));
                } catch (Exception e) {
                    log.warn("Skipping malformed potion effect in group=" + groupId);
                }
            }
        }
        state.setPotionEffects(effects);

        // Advancements
        state.setAdvancements(new HashSet<>(yaml.getStringList(prefix + "advancements")));

        return state;
    }

    /** Reads a list of ItemStacks from YAML and pads/truncates to {@code size}. */
    @SuppressWarnings("unchecked")
    private ItemStack[] loadItemArray(YamlConfiguration yaml, String key, int size) {
        // Null means the key is absent; the caller then gets all-empty slots.
        List<?> raw = yaml.getList(key);
        if (raw == null) return new ItemStack[size];
        ItemStack[] arr = new ItemStack[size];
        for (int i = 0; i < raw.size() && i < size; i++) {
            Object obj = raw.get(i);
            // Bukkit's YAML loader usually rebuilds ItemStack objects itself. The raw-map branch
            // covers entries it left as maps.
            if (obj instanceof ItemStack is) {
                arr[i] = is;
            } else if (obj instanceof Map<?, ?> map) {
                // An entry that cannot be rebuilt leaves its slot empty and is logged, as the next
                // save no longer holds it.
                try { arr[i] = ItemStack.deserialize((Map<String, Object>) map); }
                catch (Exception e) { log.warn("Skipping malformed item in " + key + " slot " + i); }
            }
        }
        return arr;
    }

    /** Replaces dots with a safe placeholder since YAML uses dots for nesting. */
    private static String escapeDots(String key) {
        // Round-trips only if a group id does not already contain "§dot§".
        return key.replace(".", "§dot§");
    }

    /** Reverses {@link #escapeDots(String)}. */
    private static String unescapeDots(String key) {
        return key.replace("§dot§", ".");
    }
}
