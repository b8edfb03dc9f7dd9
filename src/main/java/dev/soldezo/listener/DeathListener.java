package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Turns one member's death into a group death, and lifts the group's stored health off 0 once
 * members respawn; otherwise the next flush or join would apply health 0 and kill again.
 */
public final class DeathListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public DeathListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** Members killed by a group death are marked syncing, so they start no second one. */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (syncManager.isSyncing(player)) return;
        log.debug("DEATH_EVENT", player.getName());
        syncManager.handleGroupDeath(player);
    }

    /** The respawned player's health is read a tick later, once they stand at full health. */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "RESPAWN", syncManager::syncHealth);
    }
}
