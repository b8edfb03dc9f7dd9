/*
 * Each test drives one or two TestServer runs over a temporary plugins folder. A second server
 * over the same folder stands for a restart and reads back the states.yml the first one wrote on
 * stop.
 */
package dev.soldezo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enable, disable, join and quit. */
class LifecycleTest {

    @TempDir
    File plugins;

    @Test
    void enableWritesDefaultConfigAndRegistersCommand() throws Exception {
        String out = new TestServer(plugins, null).run("team-sync");
        // Enabling logs the version and the default TEAM mode.
        assertTrue(out.contains("SoldeZo v1.0.0 enabled. Mode: TEAM"), out);
        // The config written on first enable must match the bundled resource exactly.
        assertEquals(TestServer.read(new File("src/main/resources/config.yml")),
                TestServer.read(new File(plugins, "SoldeZo/config.yml")));
        assertTrue(out.contains("/team-sync status"), out);
    }

    @Test
    void statesSurviveRestartUnderDottedTeamName() throws Exception {
        new TestServer(plugins, null).run("team add a.b", "team join a.b A", "join A",
                "pickup A diamond 2", "effect A speed 30 1", "advancement A minecraft:story/mine_stone",
                "kill A", "respawn A", "wait 3", "stop");
        String states = TestServer.read(new File(plugins, "SoldeZo/states.yml"));
        // The dot in a.b is stored as §dot§, because a plain dot would split the YAML key into
        // nested sections.
        assertTrue(states.contains("team:a\u00a7dot\u00a7b:"), states);

        TestServer again = new TestServer(plugins, null);
        String out = again.run("team-sync status", "team add a.b", "team join a.b B", "join B", "look B", "stop");
        // Status runs before anyone joins, hence 0 online; the respawn had lifted hp back to 20.0,
        // and the death count was kept.
        assertTrue(out.contains("team:a.b → 0 online | hp=20.0 | deaths=1"), out);
        assertTrue(out.contains("B inventory 0: DIAMOND x2"), out);
        // 30 seconds at 20 ticks a second gives 600, and amplifier 1 is kept.
        assertTrue(out.contains("B effect SPEED 600 1"), out);
        // Read back and written again by the second server.
        assertTrue(TestServer.read(new File(plugins, "SoldeZo/states.yml")).contains("- minecraft:story/mine_stone"));
    }

    @Test
    void syncsRunAfterRestartThoughTheTickCountStartsAgain() throws Exception {
        // The first server passes tick 100 before its last sync; the second server counts from
        // zero again.
        new TestServer(plugins, null).run("team add red", "team join red A", "join A", "wait 100", "damage A 5",
                "wait 2", "stop");
        String out = new TestServer(plugins, null).run("team add red", "team join red A", "team join red B",
                "join A", "join B", "damage A 5", "wait 2", "look B");
        // 10.0 is 20 less the 5 saved from the first run, less the 5 dealt now.
        assertTrue(out.contains("B health 10.0/20.0"), out);
    }

    @Test
    void firstMemberSeedsAndLaterMembersAdopt() throws Exception {
        String out = new TestServer(plugins, null).run("team add red", "join A", "damage A 5", "wait 2", "quit A",
                "team join red A", "team join red B", "join A", "join B", "look B");
        // A carries 15.0 from the solo damage, seeds red as its first member, and B adopts that
        // value.
        assertTrue(out.contains("B health 15.0/20.0"), out);
    }

    @Test
    void quitCapturesIntoGroup() throws Exception {
        // With sync-enderchest off only the quit capture carries A's ender chest into the group.
        String out = new TestServer(plugins, null).run("team add red", "team join red A", "team join red B",
                "join A", "enderchest A diamond", "quit A", "join B", "look B");
        // B joins after A has left, so only the stored group state can carry the diamond over.
        assertTrue(out.contains("B enderchest 0: DIAMOND x1"), out);
    }

    @Test
    void quitDropsSoloStateWhenNotSaved() throws Exception {
        String out = new TestServer(plugins, "save-team-state: false\n").run("join A", "quit A", "team-sync status", "stop");
        // With saving off, A's solo group is dropped on quit, and stop writes no states.yml.
        assertTrue(out.contains("Groups: 0"), out);
        assertFalse(new File(plugins, "SoldeZo/states.yml").exists());
    }
}
