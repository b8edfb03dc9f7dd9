// Stand-in for the Paper server: holds the main scoreboard.
package org.bukkit.scoreboard;

public class ScoreboardManager {

    private final Scoreboard main = new Scoreboard();

    public Scoreboard getMainScoreboard() { return main; }
}
