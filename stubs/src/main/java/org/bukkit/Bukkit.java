// Stand-in for the Paper server: the static gateway to the one running server.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    public static Server getServer()                               { return server; }
    /** Each new stand-in server replaces the last, so tests can start one after another. */
    public static void setServer(Server newServer)                 { server = newServer; }
    public static Logger getLogger()                               { return server.getLogger(); }
    public static Collection<? extends Player> getOnlinePlayers()  { return server.getOnlinePlayers(); }
    public static Player getPlayerExact(String name)               { return server.getPlayerExact(name); }
    public static PluginManager getPluginManager()                 { return server.getPluginManager(); }
    public static BukkitScheduler getScheduler()                   { return server.getScheduler(); }
    public static ScoreboardManager getScoreboardManager()         { return server.getScoreboardManager(); }
    public static Advancement getAdvancement(NamespacedKey key)    { return server.getAdvancement(key); }
    public static int getCurrentTick()                             { return server.getCurrentTick(); }

    /** A chest inventory of {@code size} slots shown under {@code title}. */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) {
        return new Inventory(InventoryType.CHEST, size, title);
    }
}
