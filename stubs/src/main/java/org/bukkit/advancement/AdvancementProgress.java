// Stand-in for the Paper server: one player's progress on one advancement.
package org.bukkit.advancement;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

public class AdvancementProgress {

    private final Player      player;
    private final Advancement advancement;
    private final Set<String> awarded = new HashSet<>();

    public AdvancementProgress(Player player, Advancement advancement) {
        this.player      = player;
        this.advancement = advancement;
    }

    public boolean isDone() { return advancement.isMetBy(awarded); }

    /**
     * Awards a criterion; false when it is unknown or already awarded. The award that completes
     * the advancement fires PlayerAdvancementDoneEvent at once, as a real server does.
     */
    public boolean awardCriteria(String criterion) {
        if (!advancement.getCriteria().contains(criterion)) return false;
        boolean wasDone = isDone();
        if (!awarded.add(criterion)) return false;
        if (!wasDone && isDone()) {
            Bukkit.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(player, advancement));
        }
        return true;
    }
}
