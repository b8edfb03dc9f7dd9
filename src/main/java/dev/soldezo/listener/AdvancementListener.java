package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

/**
 * Awards an advancement one member completes to the rest of the group.
 */
public final class AdvancementListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public AdvancementListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    /**
     * The members the manager awards it to raise this event as well, and are skipped as they are
     * marked syncing. The key is handed on as "namespace:key".
     */
    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        Player player = event.getPlayer();
        if (syncManager.isSyncing(player)) return;
        String key = event.getAdvancement().getKey().toString();
        log.debug("ADVANCEMENT_EVENT", player.getName() + " " + key);
        syncManager.grantAdvancement(player, key);
    }
}
