/*
 * Runs the plug-in from start-up with two players and checks, through their recorded entries, that
 * each phase hands on to the next. By tick 400 there is a prestige title and an explosion
 * velocity. By tick 1000 there is a team list name and exactly one dragon growl. By tick 5000 the
 * plain list name is back and a quest chat line has arrived.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.StandInServer;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The parts hand on to each other from the plug-in's start, with the saved beam and cube of config.yml. */
class EventFlowTest {
    @TempDir
    File dataRoot;

    @Test
    void awakeningLeadsThroughCeremonyTeamsAndStagesToQuestsWhileTheCubeExplodes() {
        StandInServer server = StandInServer.start(dataRoot);
        Player ann = server.join("Ann");
        Player bob = server.join("Bob");
        server.tick(400);
        assertTrue(ann.received.stream().anyMatch(e -> e.matches("title §.§l \\| §7\\w+")), "prestige title");
        assertTrue(ann.received.stream().anyMatch(e -> e.startsWith("velocity")), "launched by the explosion");
        server.tick(600);
        assertTrue(bob.received.contains("list name §9Bob"), "team applied");
        assertEquals(1, bob.received.stream().filter(e -> e.startsWith("sound ENTITY_ENDER_DRAGON_GROWL")).count());
        server.tick(4000);
        assertTrue(bob.received.contains("list name Bob"), "coloured name removed at the end");
        assertTrue(bob.received.stream().anyMatch(e -> e.startsWith("chat §aQuest")), "quest given");
        // Any log line containing "exception" fails the test, and comparing against an empty list
        // prints those lines in the failure message.
        List<String> failures = server.log().stream().filter(line -> line.contains("exception")).toList();
        assertEquals(List.of(), failures);
    }
}
