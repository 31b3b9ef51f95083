/*
 * Checks what one createExplosion call at (100, 64, 50) sets going, with Ann placed 40 blocks and
 * Bob 10 blocks east of it before the call. Each test advances the server clock and counts, by
 * prefix, the strings recorded in the players' and the world's received lists. Repeating effects
 * are shown to stop by slicing the world list from a size noted earlier and finding none of their
 * entries in that slice. One test reads the effects manager's private eventCenter field by
 * reflection, so it depends on that field name.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExplosionJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    PrestigeEvent plugin;
    Player ann;
    Player bob;
    Location center;
    List<String> world;

    @BeforeEach
    void explodeBesideAnnAndBob() {
        server = StandInServer.start(dataRoot);
        plugin = (PrestigeEvent) server.plugin();
        ann = server.join("Ann");
        bob = server.join("Bob");
        server.move("Ann", 140, 64, 50);
        server.move("Bob", 110, 64, 50);
        world = server.world("world").received;
        center = new Location(server.world("world"), 100, 64, 50);
        plugin.getExplosionManager().createExplosion(center);
    }

    @Test
    void burstRingsSpiralLightningAndShakeRunAndEndByThemselves() {
        server.tick(200);
        assertTrue(server.log().stream().noneMatch(line -> line.contains("WARNING")), server.log().toString());
        for (String seen : List.of("sound ENTITY_GENERIC_EXPLODE", "sound BLOCK_BEACON_DEACTIVATE",
                "sound ENTITY_WARDEN_SONIC_BOOM", "sound ENTITY_FIREWORK_ROCKET_BLAST", "particle ENTITY_EFFECT",
                "particle SOUL_FIRE_FLAME", "particle FIREWORK", "particle ENCHANT", "particle ELECTRIC_SPARK",
                "particle DUST")) {
            assertTrue(count(ann.received, seen) > 0, seen);
        }
        long bolts = count(world, "lightning");
        // Lightning over the first 200 ticks is checked within a range of 80 to 140 bolts, not as
        // an exact count.
        assertTrue(bolts >= 80 && bolts <= 140, "bolts " + bolts);
        // Ann, 40 blocks out, gets exactly 40 velocity entries, matching one shake push per tick
        // for 40 ticks and no launch.
        assertEquals(40, count(ann.received, "velocity "), "jolted once a tick for 40 ticks, not launched");
        int from = world.size();
        server.tick(100);
        // The trailing space in "particle ELECTRIC_SPARK 1 " matches only a count of exactly 1, so
        // "particle ELECTRIC_SPARK 10 at ..." is not counted. BLOCK_BEACON_DEACTIVATE,
        // ENTITY_WARDEN_SONIC_BOOM and DUST are left out of this list, so they may still appear
        // after tick 200.
        for (String explosionOnly : List.of("sound ENTITY_GENERIC_EXPLODE", "sound ENTITY_FIREWORK_ROCKET_BLAST",
                "particle ENTITY_EFFECT", "particle SOUL_FIRE_FLAME", "particle FIREWORK", "particle ENCHANT",
                "particle ELECTRIC_SPARK 1 ", "lightning")) {
            assertEquals(0, count(world.subList(from, world.size()), explosionOnly), explosionOnly);
        }
    }

    @Test
    void fragmentsTrailFallAndLandWithTheirLandingStep() {
        server.tick(3);
        List<String> trail = new ArrayList<>();
        for (int t = 0; t < 100; t++) {
            for (Entity entity : server.world("world").getEntities()) {
                if (entity instanceof FallingBlock) {
                    trail.add(" at " + World.xyz(entity.getLocation()));
                }
            }
            server.tick(1);
        }
        assertEquals(20, count(world, "spawn FallingBlock"));
        assertFalse(trail.isEmpty());
        for (String at : trail) {
            // Every sampled fragment position must have an END_ROD particle entry ending in the
            // same " at x,y,z" suffix, so the trail follows each fragment tick by tick.
            assertTrue(world.stream().anyMatch(s -> s.startsWith("particle END_ROD ") && s.endsWith(at)), at);
        }
        List<String> landed = world.stream().filter(s -> s.startsWith("landed FallingBlock")).toList();
        assertEquals(20, landed.size());
        for (String landing : landed) {
            assertTrue(landing.contains("AMETHYST_BLOCK"), landing);
            // The suffix from " at " onward is the landing spot, and both the 15-count END_ROD
            // burst and the amethyst break sound must be recorded at that exact spot.
            String at = landing.substring(landing.indexOf(" at "));
            assertTrue(world.contains("particle END_ROD 15" + at), landing);
            assertTrue(world.contains("sound BLOCK_AMETHYST_BLOCK_BREAK 1.0 0.8" + at), landing);
        }
    }

    @Test
    void launchedPlayerTrailsWithoutFallDamageUntilImmunityEnds() {
        // Bob is raised to y = 80 before any tick, and his launch velocity of 1.5, 1.2, 0.0 points
        // along +x, away from the centre, since Bob is at x = 110.
        server.move("Bob", 110, 80, 50);
        server.tick(20);
        assertTrue(bob.received.contains("velocity 1.5,1.2,0.0"), bob.received.toString());
        // A fall distance of 6 set by hand is reset to 0 within one tick, and a 6-block fall is
        // cancelled while the immunity lasts.
        bob.setFallDistance(6f);
        server.tick(1);
        assertEquals(0f, bob.getFallDistance());
        assertTrue(bob.received.stream().anyMatch(s -> s.matches("particle END_ROD \\d+ at 110\\.0,80\\.0,50\\.0")));
        assertTrue(server.fall("Bob", 6).isCancelled());
        server.move("Bob", 110, 64, 50);
        server.tick(1);
        int from = bob.received.size();
        server.tick(5);
        assertEquals(0, count(bob.received.subList(from, bob.received.size()), "particle END_ROD 1 at 110.0,64.0"),
                "the trail ends on landing");
        // After 180 more ticks, 207 since the explosion, Bob's immunity has ended; Ann never had
        // it.
        server.tick(180);
        assertFalse(server.fall("Bob", 6).isCancelled());
        assertFalse(server.fall("Ann", 6).isCancelled(), "Ann stood too far to be launched");
    }

    @Test
    void centreIsHandedToTheAreaStatusAndAmbientEffects() throws Exception {
        File saved = new File(dataRoot, "PrestigeEvent/config.yml");
        // Deleting the saved config first means that its presence after the ticks shows it was
        // written again.
        saved.delete();
        server.tick(140);
        // The border is not yet centred on the explosion's x and z after 140 ticks, but it is
        // after 142.
        assertFalse(world.contains("border center 100.0,50.0"));
        server.tick(2);
        assertTrue(world.contains("border center 100.0,50.0"));
        assertTrue(saved.exists());
        Object effects = plugin.getEffectsManager();
        java.lang.reflect.Field eventCenter = effects.getClass().getDeclaredField("eventCenter");
        eventCenter.setAccessible(true);
        assertEquals(center, eventCenter.get(effects));
    }

    private static long count(List<String> entries, String prefix) {
        return entries.stream().filter(s -> s.startsWith(prefix)).count();
    }
}
