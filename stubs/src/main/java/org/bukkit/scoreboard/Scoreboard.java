// Stand-in for the Paper server: a scoreboard's teams.
package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

public class Scoreboard {

    final Map<String, Team> teams = new LinkedHashMap<>();

    /** A new empty team; a name already taken throws, as the vanilla /team refuses it. */
    public Team registerNewTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("Team name '" + name + "' is already in use");
        Team team = new Team(this, name);
        teams.put(name, team);
        return team;
    }

    public Team getTeam(String name) { return teams.get(name); }

    /** The team that holds the entry (a player's name), or null. */
    public Team getEntryTeam(String entry) {
        for (Team team : teams.values()) {
            if (team.hasEntry(entry)) return team;
        }
        return null;
    }
}
