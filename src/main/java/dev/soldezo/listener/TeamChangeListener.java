package dev.soldezo.listener;

import dev.soldezo.SoldeZoPlugin;
import dev.soldezo.manager.SyncManager;
import dev.soldezo.util.SyncLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scoreboard.Team;

/**
 * Moves a player between group states when their main-scoreboard team changes. Bukkit has no
 * team-change event, so a repeating task compares each online player's team with the one it last
 * saw for them.
 */
public final class TeamChangeListener implements Listener {

    /** Once a second: a team change is rare, and the check walks every online player. */
    private static final long CHECK_PERIOD_TICKS = 20L;

    private final SyncManager       syncManager;
    private final SyncLogger        log;
    /** Last team seen per online player; "" for no team. */
    private final Map<UUID, String> lastTeams = new HashMap<>();

    public TeamChangeListener(SyncManager syncManager, SyncLogger log) {
        this.syncManager = syncManager;
        this.log         = log;
        // The server cancels this task when the plugin is disabled.
        Bukkit.getScheduler().runTaskTimer(SoldeZoPlugin.getInstance(), this::checkTeams,
                CHECK_PERIOD_TICKS, CHECK_PERIOD_TICKS);
    }

    // ── Tracking ─────────────────────────────────────────────────────

    /** Recorded at once, so a team change made right after joining is not taken as first sight. */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        lastTeams.put(event.getPlayer().getUniqueId(), teamOf(event.getPlayer()));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        lastTeams.remove(event.getPlayer().getUniqueId());
    }

    private void checkTeams() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            String team = teamOf(player);
            String before = lastTeams.put(player.getUniqueId(), team);
            // A player first seen is only recorded.
            if (before == null || before.equals(team)) continue;
            // In GLOBAL mode everyone shares one state whatever their team, so nobody moves.
            if (SyncManager.GLOBAL_GROUP.equals(syncManager.getGroupId(player))) continue;
            log.debug("TEAM_CHANGE", player.getName() + " '" + before + "' -> '" + team + "'");
            if (team.isEmpty()) {
                syncManager.handleTeamLeave(player);
            } else {
                syncManager.handleTeamJoin(player, team);
            }
        }
    }

    private static String teamOf(Player player) {
        Team team = Bukkit.getScoreboardManager().getMainScoreboard().getEntryTeam(player.getName());
        return team == null ? "" : team.getName();
    }
}
