/*
 * Tests the resonance event begun by startTeamSelection at (0, 64, 0), with four players each four
 * blocks out along one axis, after config.yml is written with saved-beam and saved-cube set to
 * world none. Tests tick to known steps: one team assignment a second, a level change near the
 * centre, a countdown from tick 81, and 1200-tick stages from tick 162 that end in a reward or a
 * miss.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResonanceJobsTest {
    static final String[] NAMES = {"Ann", "Bob", "Cid", "Dan"};

    @TempDir
    File dataRoot;
    StandInServer server;
    List<Player> players;

    @BeforeEach
    void startTeamSelectionWithFourPlayers() throws Exception {
        Path config = dataRoot.toPath().resolve("PrestigeEvent/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "saved-beam:\n  world: none\nsaved-cube:\n  world: none\n");
        server = StandInServer.start(dataRoot);
        players = List.of(server.join("Ann"), server.join("Bob"), server.join("Cid"), server.join("Dan"));
        server.move("Ann", 4, 64, 0);
        server.move("Bob", -4, 64, 0);
        server.move("Cid", 0, 64, 4);
        server.move("Dan", 0, 64, -4);
        ((PrestigeEvent) server.plugin()).getResonanceEvent()
                .startTeamSelection(new Location(server.world("world"), 0, 64, 0), players);
    }

    @Test
    void onePlayerASecondGetsATeamAndATrailInItsColour() {
        // Teams alternate in join order: Ann and Cid share one colour prefix and the trail colour
        // rgb(255,0,0), while Bob and Dan have the other prefix and rgb(0,0,255).
        String[] teams = {"§cAnn", "§9Bob", "§cCid", "§9Dan"};
        String[] trailEnds = {"4.0,64.0,0.0 dust rgb(255,0,0)", "-4.0,64.0,0.0 dust rgb(0,0,255)",
                "0.0,64.0,4.0 dust rgb(255,0,0)", "0.0,64.0,-4.0 dust rgb(0,0,255)"};
        for (int i = 0; i < 4; i++) {
            // Player i gets the list name at tick 20(i+1), not at tick 20i+19; for Cid that is
            // tick 60, not 59.
            server.tick(19);
            assertEquals(0, count(players.get(i), "list name "));
            server.tick(1);
            assertTrue(players.get(i).received.contains("list name " + teams[i]));
        }
        server.tick(20);
        for (int i = 0; i < 4; i++) {
            List<String> got = players.get(i).received;
            // Each trail ends at the player's own position with a dust particle of count 5.
            assertTrue(got.contains("particle DUST 5 at " + trailEnds[i] + " 1.8"), NAMES[i]);
            assertEquals(1, got.stream().filter(("list name " + teams[i])::equals).count(), NAMES[i]);
            // The first two characters of the list name, such as §c, begin the expected title, so
            // only one title with that prefix may arrive.
            String title = "title " + teams[i].substring(0, 2);
            assertEquals(1, got.stream().filter(e -> e.startsWith(title)).count(), NAMES[i]);
            assertEquals(1, got.stream().filter(e -> e.startsWith("sound BLOCK_BEACON_POWER_SELECT")).count());
        }
    }

    @Test
    void eventTickRaisesResonanceOnlyNearTheCentre() {
        server.move("Dan", 30, 64, 0);
        server.tick(100);
        Player ann = players.get(0);
        int from = ann.received.size();
        server.tick(2);
        List<String> got = ann.received.subList(from, ann.received.size());
        // The last level entry is parsed after its six-character "level " prefix; with two entries
        // in two ticks, the other one must be exactly 50 lower.
        long level = Long.parseLong(got.stream().filter(s -> s.startsWith("level ")).reduce((a, b) -> b).get()
                .substring(6));
        assertEquals(2, count(got, "level "), got.toString());
        assertTrue(got.contains("level " + (level - 50)), got.toString());
        int danFrom = players.get(3).received.size();
        server.tick(20);
        // Dan, 30 blocks out, gets no level entry over 20 ticks.
        assertEquals(0, count(players.get(3).received.subList(danFrom, players.get(3).received.size()), "level "));
    }

    @Test
    void stageChainCountsDownThenStartsTheFirstStage() {
        server.tick(81);
        Player bob = players.get(1);
        int from = bob.received.size();
        server.tick(80);
        List<String> titles = bob.received.subList(from, bob.received.size()).stream()
                .filter(s -> s.startsWith("title ")).toList();
        // Between ticks 81 and 161, Bob sees the countdown titles 4, 3, 2 and 1.
        assertEquals(List.of("title §d4 | ", "title §d3 | ", "title §d2 | ", "title §d1 | "), titles);
        moveAll(40, 0);
        // With all four players 40 blocks out, the first stage misses: the deactivate sound comes
        // between ticks 1360 and 1362, 1200 ticks after the stage starts at 162.
        server.tick(1199);
        assertEquals(0, count(bob, "sound BLOCK_BEACON_DEACTIVATE 1.0 1.0 "));
        server.tick(2);
        assertEquals(1, count(bob, "sound BLOCK_BEACON_DEACTIVATE 1.0 1.0 "));
    }

    @Test
    void resonanceCheckRewardsTheLeadingTeamOrMissesThenEndsTheEvent() {
        Player ann = players.get(0);
        Player bob = players.get(1);
        // With everyone still at their start spots, the red team wins the first stage by tick
        // 1362: Ann gets the title and the toast sound, and Bob gets no toast.
        server.tick(162 + 1200);
        assertTrue(ann.received.contains("title §cRED | "));
        assertEquals(1, count(ann, "sound UI_TOAST_CHALLENGE_COMPLETE 1.0 1.0 "));
        assertEquals(0, count(bob, "sound UI_TOAST_CHALLENGE_COMPLETE 1.0 1.0 "));
        moveAll(40, 0);
        server.tick(1200);
        assertEquals(1, count(bob, "sound BLOCK_BEACON_DEACTIVATE 1.0 1.0 "));
        moveAll(0, 0);
        // After the second stage is missed, winning the third stage gives Ann her second toast and
        // her plain list name back, and no level entry follows.
        server.tick(1202);
        assertEquals(2, count(ann, "sound UI_TOAST_CHALLENGE_COMPLETE 1.0 1.0 "));
        assertTrue(ann.received.contains("list name Ann"));
        int from = ann.received.size();
        server.tick(100);
        assertEquals(0, count(ann.received.subList(from, ann.received.size()), "level "));
    }

    private void moveAll(double x, double z) {
        for (String name : NAMES) {
            server.move(name, x, 64, z);
        }
    }

    private static long count(Player player, String prefix) {
        return count(player.received, prefix);
    }

    private static long count(List<String> entries, String prefix) {
        return entries.stream().filter(s -> s.startsWith(prefix)).count();
    }
}
