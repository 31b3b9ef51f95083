/*
 * Tests the greed hunt restored from the saved-hunt section of config.yml. startWithSavedHunt
 * writes the greedy player's id, an end time in epoch milliseconds and a border size, plus
 * saved-beam and saved-cube entries, before the server starts, and then joins Greedy. trail picks
 * the red and dark-red single dust particles out of the world's entries from a given index, and at
 * parses their position. The tests then check the restore delay, the spirals, the broadcast, the
 * border stages, the end of the hunt and the drag.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HuntJobsTest {
    static final String RED = "dust rgb(200,0,0) 1.0";
    static final String DARK_RED = "dust rgb(139,0,0) 1.0";

    @TempDir
    File dataRoot;
    StandInServer server;
    World world;
    Player greedy;
    /**
     * Written into the saved hunt as its border size; a test may change it before calling
     * startWithSavedHunt.
     */
    String borderSize = "1000.0";

    /** Starts with a saved hunt of "Greedy" (id as the server gives it), who is online when it is restored. */
    void startWithSavedHunt(String id, long endTime) throws Exception {
        Path config = dataRoot.toPath().resolve("PrestigeEvent/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "saved-hunt:\n  greedy: '" + id + "'\n  end-time: " + endTime
                + "\n  border-size: " + borderSize + "\nsaved-beam:\n  x: 10\nsaved-cube:\n  world: none\n");
        server = StandInServer.start(dataRoot);
        world = server.world("world");
        greedy = server.join("Greedy");
    }

    /**
     * Reuses the name-based id from QuestJobsTest, the one the server gives Greedy, so the
     * restored hunt matches the player who joins.
     */
    static String greedyId() {
        return QuestJobsTest.id("Greedy");
    }

    static long minutesFromNow(double minutes) {
        // For example, 10.5 minutes adds 630000 milliseconds to now, and a negative count gives a
        // time in the past.
        return System.currentTimeMillis() + (long) (minutes * 60000);
    }

    List<String> trail(int from) {
        return world.received.subList(from, world.received.size()).stream()
                .filter(e -> e.startsWith("particle DUST 1 at ") && (e.endsWith(RED) || e.endsWith(DARK_RED)))
                .collect(Collectors.toList());
    }

    static double[] at(String entry) {
        // For "particle DUST 1 at 20.1,64.5,-29.8 dust rgb(200,0,0) 1.0", the text after " at " is
        // cut at its first space and split on commas, giving 20.1, 64.5 and -29.8.
        String[] xyz = entry.substring(entry.indexOf(" at ") + 4).split(" ")[0].split(",");
        return new double[] {Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])};
    }

    void assertNoFailures() {
        assertTrue(server.log().stream().noneMatch(line -> line.contains("WARNING") || line.contains("SEVERE")),
                server.log().toString());
    }

    @Test
    void savedHuntIsRestoredForTheOnlinePlayer() throws Exception {
        startWithSavedHunt(greedyId(), minutesFromNow(10));
        // Nothing is drawn through tick 19 and 16 spiral points appear by tick 21, so the restored
        // hunt's effects begin at about tick 20.
        server.tick(19);
        assertEquals(List.of(), trail(0));
        server.tick(2);
        assertEquals(16, trail(0).size(), world.received.toString());
        assertNoFailures();
    }

    @Test
    void invalidSavedIdLeavesNoHunt() throws Exception {
        startWithSavedHunt("not-a-uuid", minutesFromNow(10));
        server.tick(700);
        assertEquals(List.of(), trail(0));
        assertTrue(world.received.stream().noneMatch(e -> e.startsWith("border size")), world.received.toString());
        assertNoFailures();
    }

    @Test
    void spiralsFollowTheGreedyPlayerAndTheBroadcastTellsWhereAndHowLong() throws Exception {
        startWithSavedHunt(greedyId(), minutesFromNow(10.5));
        Player hunter = server.join("Hunter");
        server.tick(21);
        server.move("Greedy", 20, 64, -30);
        int from = world.received.size();
        // On the tick after Greedy moves to (20, 64, -30), all 16 points lie within 0.8 blocks of
        // that spot horizontally and at heights from 64 up to, but not including, 66.
        server.tick(1);
        List<String> spirals = trail(from);
        assertEquals(16, spirals.size(), spirals.toString());
        for (String point : spirals) {
            double[] p = at(point);
            assertTrue(Math.hypot(p[0] - 20, p[2] + 30) <= 0.8 && p[1] >= 64 && p[1] < 66, point);
        }
        // The ticks now total 6019, and no chat line reaches Hunter until tick 6020, when seven
        // lines arrive for both Hunter and Greedy.
        server.tick(5997);
        assertEquals(List.of(), hunter.received.stream().filter(e -> e.startsWith("chat")).collect(Collectors.toList()));
        server.tick(1);
        List<String> chat = hunter.received.stream().filter(e -> e.startsWith("chat")).collect(Collectors.toList());
        assertEquals(7, chat.size(), chat.toString());
        // The third line ends with Greedy's name, the fourth ends with the coordinates 20, 64,
        // -30, and the fifth starts with 10 after a formatting code.
        assertTrue(chat.get(2).endsWith("\u00A7f\u00A7lGreedy"), chat.get(2));
        assertTrue(chat.get(3).matches("chat .*\u00A7f20\\D*64\\D*-30"), chat.get(3));
        assertTrue(chat.get(4).startsWith("chat \u00A7410"), chat.get(4));
        assertTrue(hunter.received.contains("sound BLOCK_NOTE_BLOCK_PLING 1.0 0.5 at 0.5,64.0,0.5"));
        assertEquals(7, greedy.received.stream().filter(e -> e.startsWith("chat")).count());
        assertNoFailures();
    }

    @Test
    void borderShrinksStageByStageAndStopsAboveNinetyFive() throws Exception {
        startWithSavedHunt(greedyId(), minutesFromNow(10));
        world.getWorldBorder().setSize(112);
        // The 2420 ticks cover four 600-tick stages after the first 20, yet only three shrinks of
        // 5 are listed: 112 to 107, then 102, then 97, with no fourth step to 92.
        server.tick(20 + 600 * 4);
        List<String> border = world.received.stream().filter(e -> e.startsWith("border size"))
                .collect(Collectors.toList());
        assertEquals(List.of("border size 112.0 over 0s", "border size 107.0 over 30s", "border size 102.0 over 30s",
                "border size 97.0 over 30s"), border);
        assertNoFailures();
    }

    @Test
    void huntEndsAtItsEndTimeAndEveryRepeatingTaskStops() throws Exception {
        // With an end time a minute in the past, one spiral of 16 points is still drawn by tick
        // 21, and the border is reset to the saved 1000 by tick 40.
        startWithSavedHunt(greedyId(), minutesFromNow(-1));
        server.move("Greedy", 120, 64, 0);
        server.tick(21);
        assertEquals(16, trail(0).size());
        server.tick(19);
        assertTrue(world.received.contains("border size 1000.0 over 0s"), world.received.toString());
        int trailSeen = trail(0).size();
        // Over 1300 more ticks there is no new trail point, no pull and no second border reset, so
        // every repeating task has stopped.
        server.tick(1300);
        assertEquals(trailSeen, trail(0).size());
        assertTrue(greedy.received.stream().noneMatch(e -> e.startsWith("velocity")), greedy.received.toString());
        assertEquals(1, world.received.stream().filter(e -> e.startsWith("border size 1000.0")).count());
        assertNoFailures();
    }

    @Test
    void greedyPlayerWhoStraysIsDraggedTowardTheBeamUntilBack() throws Exception {
        startWithSavedHunt(greedyId(), minutesFromNow(10));
        server.tick(21);
        assertFalse(greedy.received.stream().anyMatch(e -> e.startsWith("velocity")), greedy.received.toString());
        server.move("Greedy", 120, 64, 0);
        // At x = 120, Greedy is pulled by -0.8 along x four times in 39 ticks; back at x = 30, the
        // pulls stop once 20 ticks have passed.
        server.tick(39);
        List<String> pulls = greedy.received.stream().filter(e -> e.startsWith("velocity")).collect(Collectors.toList());
        assertEquals(List.of("velocity -0.8,0.0,0.0", "velocity -0.8,0.0,0.0", "velocity -0.8,0.0,0.0",
                "velocity -0.8,0.0,0.0"), pulls);
        server.move("Greedy", 30, 64, 0);
        server.tick(20);
        int pulled = (int) greedy.received.stream().filter(e -> e.startsWith("velocity")).count();
        server.tick(100);
        assertEquals(pulled, greedy.received.stream().filter(e -> e.startsWith("velocity")).count());
        assertNoFailures();
    }

    @Test
    void aSavedBorderBelowOneIsLeftAsItIsWhenTheHuntEnds() throws Exception {
        borderSize = "0.0";
        startWithSavedHunt(greedyId(), minutesFromNow(-1));
        server.tick(40);
        // A saved size of 0.0 is never applied when the hunt ends.
        assertTrue(world.received.stream().noneMatch(e -> e.startsWith("border size 0")));
        assertNoFailures();
    }

    @Test
    void theDragActsOnTheGreedyPlayerAsNowOnline() throws Exception {
        startWithSavedHunt(greedyId(), minutesFromNow(10));
        server.move("Greedy", 120, 64, 0);
        server.tick(40);
        // After Greedy quits, the old Player object gets no more pulls, while the new one after
        // rejoining is pulled, so the drag looks for the player who is online on each run.
        server.quit("Greedy");
        long pulled = greedy.received.stream().filter(e -> e.startsWith("velocity")).count();
        server.tick(20);
        assertEquals(pulled, greedy.received.stream().filter(e -> e.startsWith("velocity")).count());
        Player back = server.join("Greedy");
        server.move("Greedy", 120, 64, 0);
        server.tick(20);
        assertTrue(back.received.contains("velocity -0.8,0.0,0.0"), back.received.toString());
        assertNoFailures();
    }
}
