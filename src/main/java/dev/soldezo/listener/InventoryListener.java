/*
 * Six player actions that can change inventory contents, two in open views and four in the world,
 * all follow one path: each handler passes the acting entity to DeferredSync.nextTick together
 * with syncInventory. That shared step drops entities that are not players, and players the
 * manager is writing group state to, so applying the shared inventory never starts another round.
 */
package dev.soldezo.listener;

import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;

/**
 * Shares a player's 41 inventory slots after anything that moves, adds or uses up an item. Each
 * of these events fires before its change lands, so every sync waits a tick.
 */
public final class InventoryListener implements Listener {

    private final SyncManager syncManager;
    private final SyncLogger  log;

    public InventoryListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
    }

    // ── Inventory views ──────────────────────────────────────────────

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Any view counts, not only the player's own, because a click can move items between a
        // container and the player's slots.
        DeferredSync.nextTick(event.getWhoClicked(), syncManager, log, "INV_CLICK", syncManager::syncInventory);
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        DeferredSync.nextTick(event.getWhoClicked(), syncManager, log, "INV_DRAG", syncManager::syncInventory);
    }

    // ── World ────────────────────────────────────────────────────────

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        // Mobs pick up items too; nextTick ignores them because they are not players.
        DeferredSync.nextTick(event.getEntity(), syncManager, log, "INV_PICKUP", syncManager::syncInventory);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "INV_DROP", syncManager::syncInventory);
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        // Placing a block takes it from the hand.
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "INV_PLACE", syncManager::syncInventory);
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        DeferredSync.nextTick(event.getPlayer(), syncManager, log, "INV_CONSUME", syncManager::syncInventory);
    }
}
