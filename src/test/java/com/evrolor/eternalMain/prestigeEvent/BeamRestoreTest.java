/*
 * Checks that a saved beam is restored at startup. With no config written, the beam manager must
 * report a beam at 0, 64, 0 within 40 ticks and log its coordinates. With a saved world that does
 * not exist, no warning may appear for 380 ticks; later exactly one WARNING naming the world must
 * appear, and the beam location stays null.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeamRestoreTest {
    @TempDir
    File dataRoot;

    @Test
    void savedBeamIsRestoredAtStart() {
        StandInServer server = StandInServer.start(dataRoot);
        server.tick(40);
        Location beam = ((PrestigeEvent) server.plugin()).getBeamManager().getBeamLocation();
        assertEquals(new Location(server.world("world"), 0, 64, 0), beam);
        // The expected line is 0.0, 64.0 and 0.0 written back to back.
        assertTrue(server.log().contains("[PrestigeEvent] INFO: 0.064.00.0"), server.log().toString());
    }

    @Test
    void missingWorldGivesUpAfterTwentyTries() throws Exception {
        Path config = dataRoot.toPath().resolve("PrestigeEvent/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "saved-beam:\n  world: nowhere\n  x: 0\n  y: 64\n  z: 0\n");
        StandInServer server = StandInServer.start(dataRoot);
        // 19 × 20 = 380 ticks pass with no warning; after 800 more there must be exactly one.
        server.tick(19 * 20);
        assertTrue(server.log().stream().noneMatch(line -> line.contains("WARNING")), server.log().toString());
        server.tick(20 * 40);
        assertEquals(1, server.log().stream().filter(line -> line.contains("WARNING: nowhere")).count(),
                server.log().toString());
        assertNull(((PrestigeEvent) server.plugin()).getBeamManager().getBeamLocation());
    }
}
