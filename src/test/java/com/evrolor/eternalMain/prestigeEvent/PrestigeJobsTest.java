/*
 * Tests the prestige ceremony, started directly on Ann at (10, 64, 0) after 25 ticks of start-up,
 * with Bob at (-10, 64, 0) watching. The sizes of Ann's, Bob's and the world's received lists are
 * noted before the start, so each check sees only output from the ceremony. PrestigeManager's
 * private fields awakeningInProgress and playersInSequence are read by reflection through value
 * and flag.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evrolor.eternalMain.prestigeEvent.managers.PrestigeManager;

class PrestigeJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    Player ann;
    Player bob;
    PrestigeManager manager;
    List<String> world;
    int annFrom;
    int bobFrom;
    int worldFrom;

    @BeforeEach
    void startCeremonyForAnn() {
        server = StandInServer.start(dataRoot);
        ann = server.join("Ann");
        bob = server.join("Bob");
        server.move("Ann", 10, 64, 0);
        server.move("Bob", -10, 64, 0);
        server.tick(25);
        manager = ((PrestigeEvent) server.plugin()).getPrestigeManager();
        world = server.world("world").received;
        annFrom = ann.received.size();
        bobFrom = bob.received.size();
        worldFrom = world.size();
        manager.startPrestigeCeremony(ann, ann.getLocation().clone());
    }

    @Test
    void ceremonyShowsTheChosenPrestigeThenSpawnsTheDisplays() {
        // A single tick brings one title naming one of four prestiges, eight chat lines and four
        // item displays.
        server.tick(1);
        List<String> got = ann.received.subList(annFrom, ann.received.size());
        assertEquals(1, count(got, "title "), got.toString());
        assertTrue(got.stream().anyMatch(s -> s.matches("title §.§l \\| §7(Amethyst|Ruby|Sapphire|Emerald)")),
                got.toString());
        assertEquals(8, count(got, "chat "), got.toString());
        assertEquals(4, count(world.subList(worldFrom, world.size()), "spawn ItemDisplay"));
    }

    @Test
    void spinHoldsThePlayerWithColouredDustAndChimesThenReveals() {
        server.tick(141);
        List<String> got = ann.received.subList(annFrom, ann.received.size());
        // Ann is teleported back to her spot once each tick, 141 times, which holds her in place
        // during the spin.
        assertEquals(141, count(got, "teleport 10.0,64.0,0.0"), got.toString());
        List<String> seen = world.subList(worldFrom, world.size());
        for (String rgb : new String[] {"rgb(170,90,255)", "rgb(255,0,0)", "rgb(0,0,255)", "rgb(60,200,90)"}) {
            assertTrue(seen.stream().anyMatch(s -> s.startsWith("particle DUST 1 ") && s.contains(rgb + " 0.8")), rgb);
        }
        assertEquals(14, seen.stream()
                .filter(s -> s.startsWith("sound BLOCK_AMETHYST_BLOCK_CHIME 0.5 ") && s.endsWith("at 10.0,64.0,0.0"))
                .count());
        // By tick 141 there have been 14 chimes, and three of the four displays have been removed,
        // leaving one.
        assertEquals(3, count(seen, "remove ItemDisplay"));
        int annAtEnd = ann.received.size();
        server.tick(60);
        got = ann.received.subList(annAtEnd, ann.received.size());
        assertEquals(0, count(got, "teleport"), got.toString());
        // In the next 60 ticks Ann is no longer held, and she hears the toast sound 1.5 blocks
        // above and 2 blocks along z from where she stood.
        assertTrue(got.contains("sound UI_TOAST_CHALLENGE_COMPLETE 1.0 1.2 at 10.0,65.5,2.0"), got.toString());
    }

    @Test
    void quittingMidSpinRemovesTheDisplaysAndFreesTheLock() throws Exception {
        // Quitting at tick 50 removes all four displays within two ticks and releases both the
        // lock and Ann's place in the sequence set.
        server.tick(50);
        assertTrue(flag("awakeningInProgress"));
        server.quit("Ann");
        server.tick(2);
        assertEquals(4, count(world.subList(worldFrom, world.size()), "remove ItemDisplay"));
        assertFalse(flag("awakeningInProgress"));
        assertFalse(((Set<?>) value("playersInSequence")).contains(ann.getUniqueId()));
    }

    @Test
    void awakeningCheckReleasesTheLockAfterTheReveal() throws Exception {
        // The lock is still held at tick 141, when the spin ends, and is released by tick 201; the
        // log must hold an entry equal to "[PrestigeEvent] INFO: ".
        server.tick(141);
        assertTrue(flag("awakeningInProgress"));
        server.tick(60);
        assertFalse(flag("awakeningInProgress"));
        assertTrue(server.log().contains("[PrestigeEvent] INFO: "), server.log().toString());
    }

    @Test
    void announcementChainRunsInStepsAndStartsTeamSelection() {
        // Bob's chat lines arrive one at a time at ticks 142, 222, 302 and 382, 80 ticks apart.
        // Each pass first ticks to one before the step (141 ticks, then 79), checks that the count
        // is still i, and then ticks once more.
        int[] steps = {142, 222, 302, 382};
        int tick = 0;
        for (int i = 0; i < steps.length; i++) {
            server.tick(steps[i] - 1 - tick);
            assertEquals(i, count(bob.received.subList(bobFrom, bob.received.size()), "chat "));
            server.tick(1);
            tick = steps[i];
            assertEquals(i + 1, count(bob.received.subList(bobFrom, bob.received.size()), "chat "));
        }
        // 200 ticks after the last step, Bob has received a team title.
        server.tick(200);
        List<String> got = bob.received.subList(bobFrom, bob.received.size());
        assertTrue(got.stream().anyMatch(s -> s.matches("title §.(RED|BLUE) \\| ")),
                got.stream().filter(s -> s.startsWith("title")).toList().toString());
    }

    private static long count(List<String> entries, String prefix) {
        return entries.stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Reads a private PrestigeManager field by name, so renaming such a field makes these tests
     * fail with NoSuchFieldException.
     */
    private Object value(String name) throws Exception {
        Field field = PrestigeManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }

    private boolean flag(String name) throws Exception {
        return (boolean) value(name);
    }
}
