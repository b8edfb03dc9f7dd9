package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Hands a joining player to the SyncManager, which seeds the group's state from the first member
 * and applies it to later ones.
 */
public final class PlayerJoinListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public PlayerJoinListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** The player is online when this fires, so they count as a member of their group. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        log.debug("JOIN_EVENT", event.getPlayer().getName());
        syncManager.handlePlayerJoin(event.getPlayer());
    }
}
