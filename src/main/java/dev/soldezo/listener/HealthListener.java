package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;

/**
 * Shares a player's health, max health and absorption after damage or regain.
 */
public final class HealthListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public HealthListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** Fires before the damage is dealt, so the sync waits a tick. */
    @EventHandler
    public void onDamage(EntityDamageEvent event) {
        DeferredSync.nextTick(event.getEntity(), syncManager, log, "DAMAGE", syncManager::syncHealth);
    }

    /** Fires before the health is regained, so the sync waits a tick. */
    @EventHandler
    public void onRegain(EntityRegainHealthEvent event) {
        DeferredSync.nextTick(event.getEntity(), syncManager, log, "REGAIN", syncManager::syncHealth);
    }
}
