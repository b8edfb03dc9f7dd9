package dev.soldezo.listener;

import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Shared step of the listeners whose event fires before its change is applied: the sync runs
 * one tick later, so that it reads the new values.
 */
final class DeferredSync {

    private DeferredSync() {}

    /**
     * Schedules {@code sync} for the entity on the next tick. Entities that are not players are
     * skipped, and so is a player the manager is applying group state to, so that the changes it
     * makes raise no new sync.
     */
    static void nextTick(Object entity, SyncManager syncManager, SyncLogger log,
                         String event, Consumer<Player> sync) {
        if (!(entity instanceof Player player) || syncManager.isSyncing(player)) return;
        log.debug(event, player.getName() + " changed, syncing next tick");
        Bukkit.getScheduler().runTask(SoldeZoPlugin.getInstance(), () -> sync.accept(player));
    }
}
