/*
 * Starts and stops the plugin on the server's enable and disable callbacks. On enable it builds
 * its parts in dependency order. The default config is written out if absent and its values are
 * cached. A logger is then created with the cached debug flag, followed by persistence and the
 * sync manager, which is initialised before eleven event listeners and the team-sync command
 * handler receive it. The static instance and the getters give other code access to these shared
 * objects until disable shuts the sync manager down and clears the instance.
 */
package dev.soldezo;

import dev.soldezo.command.SoldeZoCommand;
import dev.soldezo.config.ConfigManager;
import dev.soldezo.listener.AdvancementListener;
import dev.soldezo.listener.DeathListener;
import dev.soldezo.listener.EnderChestListener;
import dev.soldezo.listener.ExperienceListener;
import dev.soldezo.listener.HealthListener;
import dev.soldezo.listener.HungerListener;
import dev.soldezo.listener.InventoryListener;
import dev.soldezo.listener.PlayerJoinListener;
import dev.soldezo.listener.PlayerQuitListener;
import dev.soldezo.listener.PotionEffectListener;
import dev.soldezo.listener.TeamChangeListener;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.persistence.PersistenceManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Bootstraps SoldeZo: loads configuration, registers listeners +
 * command, wires the SyncManager, and exposes singleton access.
 */
public final class SoldeZoPlugin extends JavaPlugin {

    /**
     * Set at the start of onEnable and cleared in onDisable, so it is null outside the plugin's
     * enabled lifetime.
     */
    private static SoldeZoPlugin instance;

    private ConfigManager configManager;
    private SyncLogger syncLogger;
    private PersistenceManager persistenceManager;
    private SyncManager syncManager;

    public static SoldeZoPlugin getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Assigned before anything else is built, so code constructed during enable can already
        // reach the plugin through getInstance.
        instance = this;

        // ── Configuration ────────────────────────────────────────────
        saveDefaultConfig();
        // Must follow saveDefaultConfig, because the constructor immediately reads mode,
        // save-team-state, sync-enderchest and debug from the loaded configuration.
        configManager = new ConfigManager(this);

        // ── Logger ───────────────────────────────────────────────────
        syncLogger = new SyncLogger(this, configManager.isDebug());

        // ── Persistence ─────────────────────────────────────────────
        persistenceManager = new PersistenceManager(this, syncLogger);

        // ── SyncManager ─────────────────────────────────────────────
        syncManager = new SyncManager(this, configManager, syncLogger, persistenceManager);
        // Runs before registerListeners, so listeners are only registered against a manager whose
        // init has already completed.
        syncManager.init();

        // ── Listeners ───────────────────────────────────────────────
        registerListeners();

        // ── Command ─────────────────────────────────────────────────
        SoldeZoCommand cmd = new SoldeZoCommand(this, syncManager, configManager, syncLogger);
        // The same object serves as executor and tab completer, so the permission check and the
        // sub-command names stay in one class.
        getCommand("team-sync").setExecutor(cmd);
        getCommand("team-sync").setTabCompleter(cmd);

        syncLogger.info("SoldeZo v" + getDescription().getVersion()
                + " enabled. Mode: " + configManager.getMode());
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable stopped before the sync manager was constructed.
        if (syncManager != null) {
            syncManager.shutdown();
        }
        syncLogger.info("SoldeZo disabled.");
        // Clearing the static reference stops getInstance from handing out a disabled plugin.
        instance = null;
    }

    // ─────────────────────────────────────────────────────────────────
    // Internal
    // ─────────────────────────────────────────────────────────────────

    private void registerListeners() {
        PluginManager pm = getServer().getPluginManager();

        pm.registerEvents(new PlayerJoinListener(syncManager, syncLogger), this);
        pm.registerEvents(new PlayerQuitListener(syncManager, syncLogger), this);
        pm.registerEvents(new HealthListener(syncManager, syncLogger), this);
        pm.registerEvents(new HungerListener(syncManager, syncLogger), this);
        pm.registerEvents(new InventoryListener(syncManager, syncLogger), this);
        pm.registerEvents(new DeathListener(syncManager, syncLogger), this);
        pm.registerEvents(new ExperienceListener(syncManager, syncLogger), this);
        pm.registerEvents(new PotionEffectListener(syncManager, syncLogger), this);
        pm.registerEvents(new AdvancementListener(syncManager, syncLogger), this);
        pm.registerEvents(new TeamChangeListener(syncManager, syncLogger), this);
        // Only this listener also receives the config manager; the other ten get just the sync
        // manager and the logger.
        pm.registerEvents(new EnderChestListener(syncManager, configManager, syncLogger), this);
    }

    // ─────────────────────────────────────────────────────────────────
    // Accessors
    // ─────────────────────────────────────────────────────────────────

    public ConfigManager getConfigManager() { return configManager; }

    public SyncLogger getSyncLogger() { return syncLogger; }

    public PersistenceManager getPersistenceManager() { return persistenceManager; }

    public SyncManager getSyncManager() { return syncManager; }
}
