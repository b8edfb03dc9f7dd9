// Stand-in for the Paper server: a scoreboard team and its entries (player names).
package org.bukkit.scoreboard;

import java.util.LinkedHashSet;
import java.util.Set;

public class Team {

    private final Scoreboard  scoreboard;
    private final String      name;
    private final Set<String> entries = new LinkedHashSet<>();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name       = name;
    }

    public String getName()               { return name; }
    public boolean hasEntry(String entry) { return entries.contains(entry); }
    public boolean removeEntry(String entry) { return entries.remove(entry); }

    /** An entry is on one team of a scoreboard at a time, so it leaves the one it was on. */
    public void addEntry(String entry) {
        scoreboard.teams.values().forEach(t -> t.entries.remove(entry));
        entries.add(entry);
    }
}
