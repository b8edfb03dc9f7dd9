package dev.soldezo.util;

import dev.soldezo.SoldeZoPlugin;

import java.util.logging.Logger;

/**
 * Centralised logging helper for SoldeZo.
 *
 * <p>Wraps the Bukkit plugin logger and adds conditional debug output.
 * Debug messages are only emitted when {@code debugEnabled} is {@code true}.</p>
 */
public final class SyncLogger {

    private final Logger logger;
    /**
     * Volatile so a toggle made on one thread is seen by debug calls on other threads.
     */
    private volatile boolean debugEnabled;

    /**
     * Creates a new {@code SyncLogger}.
     *
     * @param plugin       the plugin whose logger will be used for output
     * @param debugEnabled initial debug mode state
     */
    public SyncLogger(SoldeZoPlugin plugin, boolean debugEnabled) {
        this.logger = plugin.getLogger();
        this.debugEnabled = debugEnabled;
    }

    /** Updates the debug-mode flag. */
    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    /** Returns true when debug output is active. */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    // ── Public log helpers ────────────────────────────────────────────────────

    /** Logs at INFO level. */
    public void info(String message) {
        // Every line gets the same tag so plugin output is easy to filter.
        logger.info("[SoldeZo] " + message);
    }

    /** Logs at WARNING level. */
    public void warn(String message) {
        logger.warning("[SoldeZo] " + message);
    }

    /** Logs at SEVERE level. */
    public void severe(String message) {
        logger.severe("[SoldeZo] " + message);
    }

    /**
     * Logs at INFO level only when debug mode is enabled.
     *
     * @param event   short event tag (e.g. "PERSISTENCE")
     * @param details human-readable details
     */
    public void debug(String event, String details) {
        // The flag is checked on every call, so a toggle takes effect at once. The caller still
        // builds the message string even when debug is off.
        if (debugEnabled) {
            logger.info("[SoldeZo] " + event + " -> " + details);
        }
    }

    /**
     * Logs a raw debug message (no event prefix).
     *
     * @param message the message
     */
    public void debug(String message) {
        if (debugEnabled) {
            logger.info("[SoldeZo] " + message);
        }
    }
}
