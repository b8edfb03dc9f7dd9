package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands a quitting player to the SyncManager, which captures their state into the group.
 */
public final class PlayerQuitListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public PlayerQuitListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** The player is still online when this fires, so their values can still be read. */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        log.debug("QUIT_EVENT", event.getPlayer().getName());
        syncManager.handlePlayerQuit(event.getPlayer());
    }
}
