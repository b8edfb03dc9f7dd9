// Stand-in for the Paper server: what the server holds (players, commands, advancements, tick).
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.advancement.Advancement;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {

    protected final Logger                            logger        = Logger.getAnonymousLogger();
    /** Online players by name, in join order. */
    protected final Map<String, Player>               players       = new LinkedHashMap<>();
    protected final Map<String, PluginCommand>        commands      = new HashMap<>();
    protected final Map<NamespacedKey, Advancement>   advancements  = new LinkedHashMap<>();
    private final PluginManager                       pluginManager = new PluginManager();
    private final BukkitScheduler                     scheduler     = new BukkitScheduler();
    private final ScoreboardManager                   scoreboards   = new ScoreboardManager();
    /**
     * Nothing in this class advances it, so it stays 0 unless a subclass moves it, whereas Paper's
     * current tick counts up as the server runs.
     */
    protected int                                     currentTick;

    public Logger getLogger()                             { return logger; }
    public PluginManager getPluginManager()               { return pluginManager; }
    public BukkitScheduler getScheduler()                 { return scheduler; }
    public ScoreboardManager getScoreboardManager()       { return scoreboards; }
    public Advancement getAdvancement(NamespacedKey key)  { return advancements.get(key); }
    public int getCurrentTick()                           { return currentTick; }
    public PluginCommand getPluginCommand(String name)    { return commands.get(name.toLowerCase()); }

    /** A snapshot, so a player joining or quitting meanwhile cannot break a caller's loop. */
    public Collection<? extends Player> getOnlinePlayers() {
        // Bukkit's server instead hands out an unmodifiable live view of the online players.
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    /** The online player of that name, ignoring case, or null. */
    public Player getPlayerExact(String name) {
        for (Player p : players.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
