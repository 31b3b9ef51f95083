/*
 * Checks the beam manager's scheduled work around a beam restored from a config saved at 1000, 64,
 * 1000: displays hidden from far players, the 75-tick sound cycle, rays and a turning ring, the
 * rift and its stop, awakening one player at a time, and the display reveal. Each test joins
 * players, moves them, advances the server by ticks and asserts on the entries each player or the
 * world received. The beam is ended by setting a private flag through reflection. Helpers count
 * entries by prefix, read awakened names from the log and measure a particle's horizontal distance
 * from the beam.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.evrolor.eternalMain.prestigeEvent.managers.lIlIlllIIlIllII;

class BeamJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    World world;
    lIlIlllIIlIllII beam;

    /** The saved beam stands at 1000, 64, 1000, away from the other managers' saved places. */
    @BeforeEach
    void restoreTheSavedBeam() throws Exception {
        Path config = dataRoot.toPath().resolve("PrestigeEvent/config.yml");
        Files.createDirectories(config.getParent());
        // Written before the server starts, so the plug-in reads the saved beam during startup.
        Files.writeString(config, "saved-beam:\n  world: world\n  x: 1000.0\n  y: 64.0\n  z: 1000.0\n");
        server = StandInServer.start(dataRoot);
        world = server.world("world");
        beam = ((PrestigeEvent) server.plugin()).getBeamManager();
    }

    @Test
    void farPlayersHaveTheDisplaysHiddenNearOnesSeeThemAndGetTheHint() {
        Player far = server.join("Far");
        Player near = server.join("Near");
        // Far stands 200 blocks from the beam and Near 5.
        server.move("Far", 1200, 64, 1000);
        server.move("Near", 1005, 64, 1000);
        server.tick(30);
        // Far must receive 40 ItemDisplay hide entries and Near none, while only Near gets the
        // resonate hint, and only once.
        assertEquals(40, count(far.received, "hidden ItemDisplay#"));
        assertEquals(0, count(near.received, "hidden "));
        assertEquals(1, count(near.received, "sound BLOCK_AMETHYST_BLOCK_RESONATE"));
        // At 20 blocks Far has the 40 displays shown again within one tick but still gets no hint,
        // so the hint needs a closer distance than showing does.
        server.move("Far", 1000, 64, 1020);
        server.tick(1);
        assertEquals(40, count(far.received, "shown ItemDisplay#"));
        assertEquals(0, count(far.received, "sound BLOCK_AMETHYST_BLOCK_RESONATE"));
    }

    @Test
    void soundCyclePlaysEverySeventyFiveTicksAtTheBeam() {
        Player near = server.join("Near");
        server.move("Near", 1000, 64, 1020);
        // 20 ticks of start-up plus one 75-tick cycle plus one tick: the five sounds of the first
        // cycle, then the first two of the next.
        server.tick(20 + 75 + 1);
        List<String> sounds = near.received.stream().filter(s -> s.startsWith("sound ")).toList();
        assertEquals(List.of("sound ENTITY_WARDEN_SONIC_CHARGE 1.5 1.2 at 1000.0,64.0,1000.0",
                "sound BLOCK_BEACON_AMBIENT 2.0 1.6 at 1000.0,64.0,1000.0",
                "sound ENTITY_WARDEN_SONIC_BOOM 0.8 1.2 at 1000.0,64.0,1000.0",
                "sound BLOCK_AMETHYST_BLOCK_CHIME 1.2 1.0 at 1000.0,64.0,1000.0",
                "sound BLOCK_BEACON_DEACTIVATE 1.0 2.0 at 1000.0,64.0,1000.0",
                "sound ENTITY_WARDEN_SONIC_CHARGE 1.5 1.2 at 1000.0,64.0,1000.0",
                "sound BLOCK_BEACON_AMBIENT 2.0 1.6 at 1000.0,64.0,1000.0"), sounds);
    }

    @Test
    void raysGrowOutOfTheBaseAndTheRingTurnsWithRisingMotes() {
        Player near = server.join("Near");
        server.move("Near", 1000, 64, 1020);
        // Skips 55 ticks, then records exactly 16 ticks of output.
        server.tick(20 + 35);
        int from = near.received.size();
        server.tick(16);
        List<String> got = near.received.subList(from, near.received.size());
        List<String> dust = got.stream().filter(s -> s.startsWith("particle DUST 1 ")).toList();
        assertTrue(dust.stream().allMatch(s -> s.contains(" dust rgb(170,90,255) ")));
        // The ring is the dust at y 64.15: 6 points per tick over 16 ticks, size 1.1, about 0.65
        // blocks from the beam axis.
        List<String> ring = dust.stream().filter(s -> s.contains(",64.15,")).toList();
        assertEquals(16 * 6, ring.size());
        assertTrue(ring.stream().allMatch(s -> s.endsWith(" 1.1") && Math.abs(radius(s) - 0.65) <= 0.09));
        // The remaining dust, 8 points per tick over 14 ticks, or 112, are the rays, and some
        // reach past 3.5 blocks.
        assertEquals(8 * 14, dust.size() - ring.size());
        assertTrue(dust.stream().anyMatch(s -> radius(s) > 3.5));
        assertTrue(got.stream().filter(s -> s.startsWith("particle ENCHANT 3 ")).count() >= 16);
    }

    @Test
    void riftTurnsAroundTheBeamUntilTheBeamEnds() throws Exception {
        Player near = server.join("Near");
        server.move("Near", 1000, 64, 1020);
        server.tick(22);
        assertTrue(count(near.received, "particle DUST_COLOR_TRANSITION 1 ") >= 18);
        assertTrue(count(near.received, "particle END_ROD 1 ") >= 64);
        Field active = lIlIlllIIlIllII.class.getDeclaredField("beamActive");
        active.setAccessible(true);
        // Ends the beam through its private beamActive flag; the 20 ticks that follow let running
        // work finish before the 100-tick silence is checked.
        active.setBoolean(beam, false);
        server.tick(20);
        int from = near.received.size();
        server.tick(100);
        assertEquals(from, near.received.size());
    }

    @Test
    void aPlayerAtTheBeamIsAwakenedOnceWithTheSpiral() {
        server.tick(20);
        Player ann = server.join("Ann");
        server.join("Bob");
        // Ann stands 1 block from the beam and Bob 2; both are within reach at once, but only Ann
        // is awakened first.
        server.move("Ann", 1001, 64, 1000);
        server.move("Bob", 1000, 64, 1002);
        int from = ann.received.size();
        server.tick(1);
        assertEquals(List.of("Ann"), awakened());
        server.tick(20);
        List<String> got = ann.received.subList(from, ann.received.size());
        assertEquals(List.of("Ann"), awakened());
        // The spiral reaches y 114, 50 blocks above the beam base.
        assertTrue(got.contains("particle END_ROD 1 at 1000.0,114.0,1000.0"));
        assertTrue(got.contains("sound BLOCK_AMETHYST_BLOCK_CHIME 0.5 2.0 at 1000.0,64.0,1000.0"));
        assertEquals(1, count(got, "sound BLOCK_BEACON_DEACTIVATE 1.0 1.5 at 1000.0,64.0,1000.0"));
        server.tick(1);
        // Bob is still waiting one tick later while Ann's ceremony holds; his turn comes within
        // the next 300 ticks, and neither is awakened twice.
        assertEquals(List.of("Ann"), awakened(), "Ann's ceremony holds the lock");
        server.tick(300);
        assertEquals(List.of("Ann", "Bob"), awakened());
        server.tick(40);
        assertEquals(List.of("Ann", "Bob"), awakened());
    }

    @Test
    void revealGlidesTheDisplayToTheFrontBurstsAndSmokesItOut() {
        server.tick(20);
        Player near = server.join("Near");
        server.move("Near", 1000, 64, 1020);
        ItemDisplay display = world.spawn(new Location(world, 1010, 70, 1010), ItemDisplay.class);
        Location front = new Location(world, 1002, 65, 1018);
        // The display starts about 10 blocks from the front point and must reach it within 20
        // ticks, with the burst particles and the toast sound there.
        beam.revealDisplay(display, front);
        server.tick(20);
        assertEquals("1002.0,65.0,1018.0", World.xyz(display.getLocation()));
        assertTrue(near.received.contains("particle EXPLOSION 1 at 1002.0,65.0,1018.0"));
        assertTrue(near.received.contains("particle END_ROD 50 at 1002.0,65.0,1018.0"));
        assertTrue(near.received.contains("sound UI_TOAST_CHALLENGE_COMPLETE 1.0 1.2 at 1002.0,65.0,1018.0"));
        server.tick(40);
        // No smoke in the 40 ticks after arrival; then 15 smoke entries over 15 ticks while the
        // display rises 2.25 blocks, 0.15 a tick, and is removed.
        assertEquals(0, count(near.received, "particle SMOKE"));
        server.tick(15);
        assertEquals(15, count(near.received, "particle SMOKE 3 "));
        assertEquals("1002.0,67.25,1018.0", World.xyz(display.getLocation()));
        assertTrue(display.isDead());
        assertTrue(world.received.contains("remove " + display));
    }

    private List<String> awakened() {
        // substring(22) strips the 22-character prefix "[PrestigeEvent] INFO: " and leaves the
        // name.
        return server.log().stream().filter(line -> line.equals("[PrestigeEvent] INFO: Ann")
                || line.equals("[PrestigeEvent] INFO: Bob")).map(line -> line.substring(22)).toList();
    }

    private static long count(List<String> entries, String prefix) {
        return entries.stream().filter(s -> s.startsWith(prefix)).count();
    }

    private static double radius(String particle) {
        // Token 4 of "particle DUST 1 at x,y,z ..." is the coordinate triple.
        String[] xyz = particle.split(" ")[4].split(",");
        return Math.hypot(Double.parseDouble(xyz[0]) - 1000, Double.parseDouble(xyz[2]) - 1000);
    }
}
