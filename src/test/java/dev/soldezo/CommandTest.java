/*
 * Each test starts a TestServer over a fresh plugins folder, feeds it script lines and checks the
 * text that run returns, plus config.yml on disk where a command must persist. Lines starting with
 * "as A" run as that player and the rest run from the console, so player-only and permission
 * refusals show up only on prefixed lines.
 */
package dev.soldezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /team-sync and its sub-commands, from the console and from players. */
class CommandTest {

    /**
     * JUnit gives each test its own folder, so one test's config.yml never reaches another.
     */
    @TempDir
    File plugins;

    /**
     * Where the plugin keeps its config inside the plugins folder.
     */
    private File config() { return new File(plugins, "SoldeZo/config.yml"); }

    @Test
    void helpForNoOrUnknownSubCommand() throws Exception {
        TestServer server = new TestServer(plugins, null);
        server.run();
        // A bare command prints help; the force-sync line stands for the whole text.
        assertTrue(server.run("team-sync").contains("/team-sync force-sync <player>"));
        assertTrue(server.run("team-sync nonsense").contains("/team-sync mode <TEAM|GLOBAL>"));
    }

    @Test
    void reloadRereadsConfig() throws Exception {
        TestServer server = new TestServer(plugins, null);
        Files.writeString(config().toPath(), "mode: global\nsync-enderchest: true\ndebug: true\n");
        String out = server.run("team-sync reload", "team-sync status", "join A");
        assertTrue(out.contains("Configuration reloaded."), out);
        // The file says lowercase global, but status prints the mode name in upper case.
        assertTrue(out.contains("Mode: GLOBAL"), out);
        assertTrue(out.contains("Ender chest: true"), out);
        // Debug logging is on: the join is logged.
        assertTrue(out.contains("JOIN -> A seeded group=__GLOBAL__"), out);
    }

    @Test
    void statusListsGroups() throws Exception {
        String out = new TestServer(plugins, null).run("team add red", "team join red A", "join A", "join B",
                "kill A", "team-sync status");
        assertTrue(out.contains("Mode: TEAM"), out);
        // There are two groups: team:red for A, and B's own group because B has no team.
        assertTrue(out.contains("Groups: 2"), out);
        assertTrue(out.contains("Online: 2 players"), out);
        assertTrue(out.contains("Save state: true"), out);
        // hp stays 0.0 because A has not respawned.
        assertTrue(out.contains("team:red → 1 online | hp=0.0 | deaths=1"), out);
    }

    @Test
    void modeSwitchesAndPersistsOrRefuses() throws Exception {
        TestServer server = new TestServer(plugins, null);
        String out = server.run("team-sync mode global", "team-sync mode sideways", "team-sync mode");
        assertTrue(out.contains("Mode changed to GLOBAL."), out);
        assertTrue(out.contains("Unknown mode. Use TEAM or GLOBAL."), out);
        // A missing argument gets the usage line and an unknown one gets a refusal; only the valid
        // switch reaches the file.
        assertTrue(out.contains("Usage: /team-sync mode <TEAM|GLOBAL>"), out);
        assertTrue(TestServer.read(config()).contains("mode: GLOBAL"));
    }

    @Test
    void forceSyncPushesPlayerStateOrRefusesUnknownPlayer() throws Exception {
        // With sync-enderchest off, only the force-sync carries A's ender chest over to B.
        String out = new TestServer(plugins, null).run("team add red", "team join red A", "team join red B",
                "join A", "join B", "enderchest A diamond", "team-sync force-sync A", "look B",
                "team-sync force-sync Nobody");
        assertTrue(out.contains("Force-synced A to their group."), out);
        // Slot 0 of B's ender chest shows that A's chest was pushed to B.
        assertTrue(out.contains("B enderchest 0: DIAMOND x1"), out);
        assertTrue(out.contains("Player not found or not online."), out);
    }

    @Test
    void guiShowsGroupsAndSwitchesModeWithoutGivingItems() throws Exception {
        TestServer server = new TestServer(plugins, null);
        String out = server.run("team add red", "team join red A", "op A", "join A", "team-sync gui",
                "as A team-sync gui", "look A");
        // The console is refused; only A, who was made op, gets the view.
        assertTrue(out.contains("[to CONSOLE] [SoldeZo] This command is player-only."), out);
        assertTrue(out.contains("A open 0: PLAYER_HEAD x1 \"team:red\" [1 online, hp=20.0, deaths=0]"), out);
        // Slot 53 is the last of the 54 slots, where the mode item sits.
        assertTrue(out.contains("A open 53: CLOCK x1 \"Mode: TEAM\""), out);

        // The same server keeps A's view open between run calls; clicking the head at 0 does
        // nothing, and clicking the clock at 53 switches the mode.
        out = server.run("click A 0", "click A 53", "look A");
        assertTrue(out.contains("Mode switched from TEAM to GLOBAL by A"), out);
        assertTrue(out.contains("A open 53: CLOCK x1 \"Mode: GLOBAL\""), out);
        assertTrue(out.contains("A open 0: PLAYER_HEAD"), out);
        // No inventory line means neither cancelled click moved an item into A's own slots.
        assertFalse(out.contains("A inventory"), out);
        assertTrue(TestServer.read(config()).contains("mode: GLOBAL"));
    }

    @Test
    void tabCompletesByPrefix() throws Exception {
        String out = new TestServer(plugins, null).run("join Alice", "tab team-sync ", "tab team-sync MO",
                "tab team-sync mode g", "tab team-sync force-sync al", "tab team-sync status x ");
        // An empty argument lists all five sub-commands; the newline in the checks below makes
        // sure each of those lists holds that one entry only.
        assertTrue(out.contains("completions: reload, status, mode, force-sync, gui"), out);
        assertTrue(out.contains("completions: mode\n"), out);
        assertTrue(out.contains("completions: GLOBAL\n"), out);
        assertTrue(out.contains("completions: Alice\n"), out);
        assertTrue(out.contains("completions: \n"), out);
    }

    @Test
    void playerWithoutPermissionIsRefused() throws Exception {
        String out = new TestServer(plugins, null).run("join B", "as B team-sync mode global", "as B tab team-sync ");
        // B is not op, so both the command and its completions are refused, and the mode on disk
        // stays TEAM.
        assertTrue(out.contains("[to B] [SoldeZo] You don't have permission."), out);
        assertTrue(out.contains("[to B] completions: \n"), out);
        assertTrue(TestServer.read(config()).contains("mode: TEAM"));
    }
}
