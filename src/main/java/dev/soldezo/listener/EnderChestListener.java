package dev.soldezo.listener;

import dev.soldezo.config.ConfigManager;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;

/**
 * Shares a player's ender chest when they close it, while sync-enderchest is on.
 */
public final class EnderChestListener implements Listener {

    private final SyncManager   syncManager;
    private final ConfigManager config;
    private final SyncLogger    log;

    public EnderChestListener(SyncManager syncManager, ConfigManager config, SyncLogger log) {
        this.syncManager = syncManager;
        this.config      = config;
        this.log         = log;
    }

    /**
     * The contents are final once the chest closes, so the sync runs at once. The flag is read on
     * every close, so a reload takes effect without a restart.
     */
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (!config.isSyncEnderChest()) return;
        if (event.getInventory().getType() != InventoryType.ENDER_CHEST) return;
        if (!(event.getPlayer() instanceof Player player) || syncManager.isSyncing(player)) return;
        log.debug("ENDER_CLOSE", player.getName());
        syncManager.syncEnderChest(player);
    }
}
