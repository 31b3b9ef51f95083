/*
 * Checks the cube manager's scheduled effects, starting from a config saved before startup with a
 * cube at x, 80, 0 and a player count. Helpers count world entries by prefix, find the cube as the
 * ItemDisplay holding crying obsidian and assert that the log has no WARNING or SEVERE line. The
 * tests cover the spin with its particles and arc rings, a fast spin with vibration at the
 * required count of 2, chaining a player who comes within 40 blocks only once, vibration building
 * to 2 before the cube explodes, the ring and beam effects, and a stream arriving after the
 * explosion changing nothing.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evrolor.eternalMain.prestigeEvent.managers.CubeManager;

class CubeJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    World world;

    /** Starts the plug-in with a saved cube at x, 80, 0 holding that player count (2 are required). */
    void start(double x, int players) throws Exception {
        File folder = new File(dataRoot, "PrestigeEvent");
        folder.mkdirs();
        // The config is written before the server starts, so the saved cube is restored on
        // startup.
        Files.writeString(new File(folder, "config.yml").toPath(), "saved-cube:\n  world: world\n  x: " + x
                + "\n  y: 80.0\n  z: 0.0\n  players: " + players + "\n");
        server = StandInServer.start(dataRoot);
        world = server.world("world");
    }

    long got(String entry) {
        return world.received.stream().filter(e -> e.startsWith(entry)).count();
    }

    ItemDisplay cube() {
        // Gives null when no such display exists, for instance once the cube has been removed.
        return (ItemDisplay) world.getEntities().stream().filter(e -> e instanceof ItemDisplay
                && ((ItemDisplay) e).getItemStack().getType() == Material.CRYING_OBSIDIAN).findFirst().orElse(null);
    }

    void assertNoFailures() {
        assertTrue(server.log().stream().noneMatch(line -> line.contains("WARNING") || line.contains("SEVERE")),
                server.log().toString());
    }

    @Test
    void cubeSpinsAt3point5WithParticlesAndArcRings() throws Exception {
        start(0, 0);
        server.tick(10);
        // The rotation is sampled at tick 10 and compared 30 ticks later to show the cube turns.
        float before = cube().getTransformation().getLeftRotation().y;
        server.tick(30);
        assertEquals(3.5f, cube().getTransformation().getScale().x);
        assertTrue(cube().getTransformation().getLeftRotation().y != before);
        assertTrue(got("particle END_ROD 0 at ") > 100, world.received.toString());
        // Over 40 ticks there must be 4 chimes and 32 arc-ring dust points of rgb(150,80,255),
        // size 1.5.
        assertEquals(4, got("sound BLOCK_AMETHYST_BLOCK_CHIME 0.5 1.2 at "));
        assertEquals(32, world.received.stream().filter(e -> e.endsWith("dust rgb(150,80,255) 1.5")).count());
        assertNoFailures();
    }

    @Test
    void restoredCubeAtTheRequiredCountSpinsFastAndVibrates() throws Exception {
        start(0, 2);
        server.tick(30);
        // With 2 players saved, the required count, the cube must spawn at the saved spot and
        // sparks, flames and the heartbeat sound must start.
        assertTrue(world.received.contains("spawn " + cube() + " at 0.0,80.0,0.0"), world.received.toString());
        assertTrue(got("particle ELECTRIC_SPARK 3 at 0.0,80.0,0.0") > 0);
        assertTrue(got("particle SOUL_FIRE_FLAME 8 at 0.0,80.0,0.0") > 0);
        assertTrue(got("sound ENTITY_WARDEN_HEARTBEAT") > 0);
        assertNoFailures();
    }

    @Test
    void playerWalkingWithin40BlocksIsChainedOnceAndCounted() throws Exception {
        start(200, 0);
        Player ann = server.join("Ann");
        server.tick(20);
        // 170 is 30 blocks from the cube at 200, inside 40, and 100 is 100 blocks away; leaving
        // and coming back must not chain Ann again, so the sonic charge at her feet is heard once.
        server.move("Ann", 170, 64, 0);
        server.tick(100);
        server.move("Ann", 100, 64, 0);
        server.tick(20);
        server.move("Ann", 170, 64, 0);
        server.tick(100);
        assertTrue(ann.received.contains("sound BLOCK_AMETHYST_BLOCK_CHIME 0.3 1.5 at 170.0,65.0,0.0"));
        assertEquals(1, got("sound ENTITY_WARDEN_SONIC_CHARGE 0.5 2.0 at 170.0,64.0,0.0"));
        assertTrue(got("particle BLOCK 1 at ") >= 90, world.received.toString());
        assertEquals(8, got("sound BLOCK_AMETHYST_BLOCK_CHIME 0.5 1.2 at "));
        assertTrue(got("particle ELECTRIC_SPARK 3 at 200.0,80.0,0.0") > 0);
        // 8 chimes over the 240 ticks run here, and no heartbeat, unlike the start with 2 players
        // saved.
        assertEquals(0, got("sound ENTITY_WARDEN_HEARTBEAT"));
        assertNoFailures();
    }

    @Test
    void vibrationBuildsToTwoWithDenserPulsesThenTheCubeExplodes() throws Exception {
        start(0, 2);
        server.tick(2);
        ItemDisplay display = cube();
        server.tick(60);
        // early counts sounds at the cube over a 60-tick window and late over the next 90; since
        // 90 / 60 = 1.5, late > early × 1.5 demands more sounds per tick, not just a longer
        // window.
        long early = world.received.stream().filter(e -> e.startsWith("sound ") && e.endsWith("at 0.0,80.0,0.0"))
                .count();
        server.tick(90);
        Field intensity = CubeManager.class.getDeclaredField("vibrationIntensity");
        intensity.setAccessible(true);
        // Read through reflection, vibrationIntensity must have reached 2.0 by tick 152.
        assertEquals(2.0f, intensity.get(((PrestigeEvent) server.plugin()).getCubeManager()));
        long late = world.received.stream().filter(e -> e.startsWith("sound ") && e.endsWith("at 0.0,80.0,0.0"))
                .count() - early;
        assertTrue(late > early * 1.5 && got("sound BLOCK_AMETHYST_CLUSTER_STEP") > 0, early + " " + late);
        server.tick(60);
        // The display captured at tick 2 must be removed within the next 60 ticks.
        assertTrue(world.received.contains("remove " + display), world.received.toString());
        assertNoFailures();
    }

    @Test
    void coreRingsTurnTrailReachesCubeBeamComesDownGroundRingsSpread() throws Exception {
        start(0, 0);
        server.join("Ann");
        server.tick(80);
        assertTrue(got("particle DUST 1 at ") > 0 && world.received.stream()
                .anyMatch(e -> e.endsWith("dust rgb(200,100,255) 1.5") && e.contains(",80.")));
        assertTrue(got("sound BLOCK_AMETHYST_BLOCK_STEP 0.3") > 0);
        assertTrue(world.received.stream().anyMatch(e -> e.endsWith("dust rgb(255,150,255) 2.0")));
        assertTrue(world.received.stream().filter(e -> e.startsWith("particle CAMPFIRE_SIGNAL_SMOKE 1 at "))
                .anyMatch(e -> e.contains("24.0,65.2,0.0")));
        // Exactly one explosion, at 0, 65, 0 below the cube.
        assertEquals(1, got("particle EXPLOSION 1 at 0.0,65.0,0.0"));
        assertNoFailures();
    }

    @Test
    void aStreamLandingAfterTheExplosionChangesNothing() throws Exception {
        start(0, 2);
        // Cid joins at tick 185, 20 blocks from the cube at its height, and 450 more ticks follow.
        server.tick(185);
        Player cid = server.join("Cid");
        server.move("Cid", 20, 80, 0);
        server.tick(450);
        // He must hear the sonic boom at volume 8.0, pitch 0.6, exactly once.
        assertEquals(1, cid.received.stream().filter(e -> e.startsWith("sound ENTITY_WARDEN_SONIC_BOOM 8.0 0.6")).count());
        // Finds where the first removal was recorded; after it no arc-ring dust of
        // rgb(150,80,255), size 1.5, may appear.
        int boom = world.received.indexOf(world.received.stream().filter(e -> e.startsWith("remove ")).findFirst().get());
        assertTrue(world.received.subList(boom, world.received.size()).stream()
                .noneMatch(e -> e.endsWith("dust rgb(150,80,255) 1.5")));
        assertNoFailures();
    }
}
