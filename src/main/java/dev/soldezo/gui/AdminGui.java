package dev.soldezo.gui;

import dev.soldezo.SyncMode;
import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.config.ConfigManager;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.model.TeamState;
import dev.soldezo.util.SyncLogger;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chest view opened by {@code /team-sync gui}: one item per group, with the figures
 * {@code /team-sync status} prints, and one item for the mode, which a click switches.
 *
 * <p>SoldeZoPlugin registers no listener for it, so each view registers its own click and close
 * handling and drops it again when it closes.</p>
 */
public final class AdminGui implements Listener {

    private static final String TITLE     = ChatColor.GOLD + "SoldeZo Admin";
    private static final int    SIZE      = 54;
    /** The mode item takes the last slot; the groups fill the slots before it. */
    private static final int    MODE_SLOT = SIZE - 1;

    private final SoldeZoPlugin plugin;
    private final SyncManager   syncManager;
    private final ConfigManager config;
    private final SyncLogger    log;
    private final Inventory     inventory;

    public AdminGui(SoldeZoPlugin plugin, SyncManager syncManager, ConfigManager config) {
        this.plugin      = plugin;
        this.syncManager = syncManager;
        this.config      = config;
        this.log         = plugin.getSyncLogger();
        this.inventory   = Bukkit.createInventory(null, SIZE, TITLE);
    }

    /** Fills the view and shows it to {@code player}. */
    public void open(Player player) {
        int slot = 0;
        for (Map.Entry<String, TeamState> entry : syncManager.getStateMap().entrySet()) {
            // Groups past the slots before the mode item are left out.
            if (slot >= MODE_SLOT) break;
            TeamState state = entry.getValue();
            inventory.setItem(slot++, item(Material.PLAYER_HEAD, ChatColor.YELLOW + entry.getKey(),
                    syncManager.getGroupMembersById(entry.getKey()).size() + " online",
                    "hp=" + String.format("%.1f", state.getHealth()),
                    "deaths=" + state.getDeathCount()));
        }
        showMode();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        player.openInventory(inventory);
    }

    // ── Handling ─────────────────────────────────────────────────────

    /** Every click in this view is cancelled, so no item can be taken out or put in. */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!inventory.equals(event.getInventory())) return;
        event.setCancelled(true);
        if (event.getRawSlot() != MODE_SLOT) return;

        SyncMode old = config.getMode();
        SyncMode newMode = other(old);
        // setMode also writes config.yml, as /team-sync mode does.
        config.setMode(newMode);
        String who = event.getWhoClicked().getName();
        log.info("Mode switched from " + old + " to " + newMode + " by " + who);
        log.debug("MODE_SWITCH", who + " switched " + old + " → " + newMode);
        showMode();
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (inventory.equals(event.getInventory())) HandlerList.unregisterAll(this);
    }

    // ── Items ────────────────────────────────────────────────────────

    private void showMode() {
        inventory.setItem(MODE_SLOT, item(Material.CLOCK, ChatColor.GOLD + "Mode: " + config.getMode(),
                "Click to switch to " + other(config.getMode())));
    }

    private static SyncMode other(SyncMode mode) {
        return mode == SyncMode.TEAM ? SyncMode.GLOBAL : SyncMode.TEAM;
    }

    private static ItemStack item(Material type, String name, String... lore) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(List.of(lore));
        item.setItemMeta(meta);
        return item;
    }
}
