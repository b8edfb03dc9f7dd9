package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;

/**
 * Shares a player's level, level progress and total experience.
 */
public final class ExperienceListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public ExperienceListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** Fires before the points are added, so the sync waits a tick. */
    @EventHandler
    public void onExpChange(PlayerExpChangeEvent event) {
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "EXP", syncManager::syncExperience);
    }

    /** Also raised by commands that set the level without giving points. */
    @EventHandler
    public void onLevelChange(PlayerLevelChangeEvent event) {
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "LEVEL", syncManager::syncExperience);
    }
}
