package dev.soldezo.config;

import dev.soldezo.SyncMode;
import dev.soldezo.SoldeZoPlugin;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Wraps the plugin's {@link FileConfiguration} and exposes typed,
 * validated access to every configuration key.
 * Mutable state (mode) can be changed at runtime and persisted back.
 */
public final class ConfigManager {

    private final SoldeZoPlugin plugin;

    // Cached values (volatile for visibility across threads)
    private volatile SyncMode mode;
    private volatile boolean  saveTeamState;
    private volatile boolean  syncEnderChest;
    private volatile boolean  debug;

    public ConfigManager(SoldeZoPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    // ─────────────────────────────────────────────────────────────────
    // Loading
    // ─────────────────────────────────────────────────────────────────

    /** Re-reads the cached values from the plugin's current config. */
    public void reload() {
        load();
    }

    private void load() {
        // Reads only the in-memory config. Edits to the file on disk show up only after
        // plugin.reloadConfig() has run.
        FileConfiguration cfg = plugin.getConfig();

        // A missing key falls back to TEAM, and the value is upper-cased so "team" is also
        // accepted.
        String modeStr = cfg.getString("mode", "TEAM").toUpperCase();
        try {
            this.mode = SyncMode.valueOf(modeStr);
        } catch (IllegalArgumentException e) {
            // An invalid value only logs a warning, so the plugin still starts, in TEAM mode.
            plugin.getLogger().warning(
                "[SoldeZo] Unknown mode '" + modeStr + "', defaulting to TEAM.");
            this.mode = SyncMode.TEAM;
        }

        // When a key is absent, state saving is on and ender chest sync and debug are off.
        this.saveTeamState  = cfg.getBoolean("save-team-state", true);
        this.syncEnderChest = cfg.getBoolean("sync-enderchest", false);
        this.debug          = cfg.getBoolean("debug", false);
    }

    // ─────────────────────────────────────────────────────────────────
    // Getters
    // ─────────────────────────────────────────────────────────────────

    public SyncMode getMode()          { return mode; }
    public boolean  isSaveTeamState()  { return saveTeamState; }
    public boolean  isSyncEnderChest() { return syncEnderChest; }
    public boolean  isDebug()          { return debug; }

    // ─────────────────────────────────────────────────────────────────
    // Runtime mutation
    // ─────────────────────────────────────────────────────────────────

    /**
     * Change the active sync mode at runtime and persist the change
     * back to config.yml on disk.
     */
    public void setMode(SyncMode newMode) {
        // The cached field changes first, so getMode returns the new mode at once. saveConfig then
        // rewrites config.yml from the in-memory config.
        this.mode = newMode;
        plugin.getConfig().set("mode", newMode.name());
        plugin.saveConfig();
    }
}
