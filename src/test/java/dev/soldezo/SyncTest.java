/*
 * Each test builds the same three-player server through play, then runs its own lines. Looks on B
 * show what the group shared, and looks on C show that nothing crossed to the other team.
 */
package dev.soldezo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What a group shares: A and B on team red, C on team blue. Each change is made on A and read
 * on the others two ticks later.
 */
class SyncTest {

    @TempDir
    File plugins;

    /**
     * The setup's output is dropped; only the output of the test's own lines is returned.
     */
    private String play(String config, String... lines) throws Exception {
        TestServer server = new TestServer(plugins, config);
        server.run("team add red", "team add blue", "team join red A", "team join red B", "team join blue C",
                "join A", "join B", "join C");
        return server.run(lines);
    }

    @Test
    void healthIsSharedWithinTheGroupOnly() throws Exception {
        String out = play(null, "damage A 5", "wait 2", "look B", "look C");
        // 15.0 is A's 20 less 5.
        assertTrue(out.contains("B health 15.0/20.0"), out);
        assertTrue(out.contains("C health 20.0/20.0"), out);
    }

    @Test
    void maxHealthDoesNotGrowUnderHealthBoost() throws Exception {
        String out = play(null, "effect A health_boost 30 0", "wait 2", "damage A 1", "wait 2", "look B");
        // Health boost level 0 raises the maximum from 20 to 24. B must show 24, not a larger
        // figure, and 19 after A takes 1 damage.
        assertTrue(out.contains("B health 19.0/24.0"), out);
    }

    @Test
    void changesOfTwoMembersInOneTickReachBoth() throws Exception {
        // A damage and a pickup by different members land in the same tick, and neither sync may
        // overwrite the other.
        String out = play(null, "damage A 5", "pickup B stone 3", "wait 2", "look A", "look B");
        assertTrue(out.contains("A inventory 0: STONE x3"), out);
        assertTrue(out.contains("B health 15.0/20.0"), out);
    }

    @Test
    void hungerIsShared() throws Exception {
        assertTrue(play(null, "food A 12", "wait 2", "look B").contains("B food 12 saturation 5.0"));
    }

    @Test
    void inventoryIsSharedAfterPickupClickAndDrop() throws Exception {
        String out = play(null, "pickup A stone 3", "pickup A dirt", "wait 2", "look B",
                "click A 0", "drop A 1", "wait 2", "look B");
        assertTrue(out.contains("B inventory 0: STONE x3"), out);
        assertTrue(out.contains("B inventory 9: STONE x3"), out);
        // The search starts at the last look's slot 9 line, so the earlier look that still listed
        // dirt is left out.
        assertFalse(out.substring(out.lastIndexOf("B inventory 9")).contains("DIRT"), out);
    }

    @Test
    void enderChestIsSharedOnlyWhenEnabled() throws Exception {
        assertTrue(play("sync-enderchest: true\n", "enderchest A diamond 2", "wait 2", "look B")
                .contains("B enderchest 0: DIAMOND x2"));
        // With the flag off, B's ender chest is never printed.
        assertFalse(play("sync-enderchest: false\n", "enderchest A diamond 2", "wait 2", "look B").contains("B enderchest"));
    }

    @Test
    void experienceIsShared() throws Exception {
        // 50 points: levels 0 to 3 cost 7, 9, 11 and 13, 40 in all, leaving 10 of the 15 that
        // level 4 needs, hence 0.6666666.
        assertTrue(play(null, "xp A 50", "wait 2", "look B").contains("B level 4 exp 0.6666666 total 50"));
    }

    @Test
    void potionEffectsAreShared() throws Exception {
        // 30 seconds is 600 ticks.
        assertTrue(play(null, "effect A speed 30 1", "wait 2", "look B").contains("B effect SPEED 600 1"));
    }

    @Test
    void groupDeathKillsTheOthersAndCountsOnce() throws Exception {
        String out = play(null, "kill A", "wait 2", "look B", "look C", "team-sync status",
                "respawn A", "respawn B", "wait 3", "team-sync status");
        assertTrue(out.contains("B health 0.0/20.0"), out);
        assertTrue(out.contains("C health 20.0/20.0"), out);
        // Two members died, but deaths is 1; hp stays 0 until the respawns, then reads 20.0.
        assertTrue(out.contains("team:red → 2 online | hp=0.0 | deaths=1"), out);
        assertTrue(out.contains("team:red → 2 online | hp=20.0 | deaths=1"), out);
    }

    @Test
    void advancementIsAwardedToTheOtherMembers() throws Exception {
        // No wait is needed, because the award is given while the event is handled.
        String out = play(null, "advancement A minecraft:story/obtain_armor", "look B", "look C");
        assertTrue(out.contains("B advancement minecraft:story/obtain_armor"), out);
        assertFalse(out.contains("C advancement"), out);
    }

    @Test
    void teamJoinAdoptsAndTeamLeaveGivesSoloState() throws Exception {
        // 21 ticks is one 20-tick team check plus one. C adopts red's 15, and after leaving must
        // not follow A down to 12.
        String out = play(null, "damage A 5", "wait 2", "team join red C", "wait 21", "look C",
                "team leave C", "wait 21", "damage A 3", "wait 2", "look C");
        assertTrue(out.contains("C health 15.0/20.0"), out);
        assertFalse(out.contains("C health 12.0/20.0"), out);
    }

    @Test
    void globalModeSharesAcrossTeams() throws Exception {
        // C is on blue yet gets A's damage, because all players share one group.
        assertTrue(play("mode: GLOBAL\n", "damage A 5", "wait 2", "look C").contains("C health 15.0/20.0"));
    }
}
