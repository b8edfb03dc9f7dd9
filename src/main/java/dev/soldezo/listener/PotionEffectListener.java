package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPotionEffectEvent;

/**
 * Shares a player's active potion effects when one is added, changed or removed.
 */
public final class PotionEffectListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public PotionEffectListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /**
     * Fires before the effect changes, so the sync waits a tick. The effects the manager applies
     * raise this event too, and are skipped as the player is marked syncing.
     */
    @EventHandler
    public void onEffect(EntityPotionEffectEvent event) {
        DeferredSync.nextTick(event.getEntity(), syncManager, log, "EFFECT", syncManager::syncPotionEffects);
    }
}
