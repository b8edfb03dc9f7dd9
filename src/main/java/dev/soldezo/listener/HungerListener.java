package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

/**
 * Shares a player's food level, saturation and exhaustion.
 */
public final class HungerListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public HungerListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /** Fires before the food level changes, so the sync waits a tick. */
    @EventHandler
    public void onFoodChange(FoodLevelChangeEvent event) {
        DeferredSync.nextTick(event.getEntity(), syncManager, log, "FOOD", syncManager::syncHunger);
    }
}
