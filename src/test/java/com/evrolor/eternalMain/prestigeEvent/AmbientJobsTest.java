/*
 * Checks the ambient effects that the effects manager starts at 500, 64, 500, using the entries
 * the server records per player and per world. Helpers keep world entries within 100 blocks
 * horizontally of the centre, parse the coordinates after " at " and read the hum volume. Each
 * test ends by asserting that the log holds no WARNING or SEVERE line. The tests cover the hum
 * fading with distance, fragments high above the area, the power-select sound firing now and then
 * and stopping, and surge rings spreading out to 60 blocks.
 */
package com.evrolor.eternalMain.prestigeEvent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AmbientJobsTest {
    @TempDir
    File dataRoot;
    StandInServer server;
    World world;
    Location center;

    @BeforeEach
    void handOver() {
        // Each test gets a fresh server in its own temporary folder, with effects already running
        // at the centre.
        server = StandInServer.start(dataRoot);
        world = server.world("world");
        center = new Location(world, 500, 64, 500);
        ((PrestigeEvent) server.plugin()).getEffectsManager().startEffects(center);
    }

    /** What the world got around the centre (the restored beam stands far away at 0, 64, 0). */
    List<String> worldGot(String prefix) {
        // An empty prefix matches every located entry near the centre, which is how the stop test
        // counts all output.
        return world.received.stream().filter(e -> e.startsWith(prefix) && e.contains(" at ")
                && Math.hypot(at(e)[0] - 500, at(e)[2] - 500) <= 100).collect(Collectors.toList());
    }

    static double[] at(String entry) {
        // Takes the first space-separated token after " at ", e.g. "505.0,64.0,500.0", and splits
        // it on commas into x, y, z.
        String[] xyz = entry.substring(entry.indexOf(" at ") + 4).split(" ")[0].split(",");
        return new double[] {Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2])};
    }

    float humVolume(Player player) {
        // The third token is the volume: in "sound BLOCK_BEACON_AMBIENT 0.45 0.5 at ..." it is
        // 0.45; a player who heard no hum gives 0.
        return player.received.stream().filter(e -> e.startsWith("sound BLOCK_BEACON_AMBIENT"))
                .map(e -> Float.parseFloat(e.split(" ")[2])).findFirst().orElse(0f);
    }

    void assertNoFailures() {
        assertTrue(server.log().stream().noneMatch(line -> line.contains("WARNING") || line.contains("SEVERE")),
                server.log().toString());
    }

    @Test
    void humIsLouderNearerTheCentreWithSparklesClose() {
        Player near = server.join("Near");
        Player far = server.join("Far");
        Player out = server.join("Out");
        // The three players stand 5, 30 and 60 blocks from the centre; the hum must reach the
        // first two, louder for the nearer one, and not the third.
        server.move("Near", 505, 64, 500);
        server.move("Far", 530, 64, 500);
        server.move("Out", 560, 64, 500);
        server.tick(3);
        assertTrue(near.received.contains("sound BLOCK_BEACON_AMBIENT 0.45 0.5 at 500.0,64.0,500.0"),
                near.received.toString());
        assertTrue(humVolume(near) > humVolume(far) && humVolume(far) > 0, near.received + " " + far.received);
        assertEquals(0f, humVolume(out), out.received.toString());
        List<String> sparkles = worldGot("particle END_ROD 1 at ");
        // Exactly one close sparkle, placed within 1.5 blocks of Near's x of 505.
        assertEquals(1, sparkles.size(), world.received.toString());
        assertTrue(Math.abs(at(sparkles.get(0))[0] - 505) <= 1.5, sparkles.toString());
        assertNoFailures();
    }

    @Test
    void fragmentsAppearHighAboveTheArea() {
        server.tick(41);
        List<String> fragments = worldGot("particle END_ROD 0 at ");
        // After 41 ticks there must be between 5 and 14 fragments.
        assertTrue(fragments.size() >= 5 && fragments.size() <= 14, fragments.toString());
        for (String fragment : fragments) {
            double[] p = at(fragment);
            // Heights of 104 to 134 are 40 to 70 blocks above the centre's y of 64, and every
            // fragment stays within 60 blocks horizontally.
            assertTrue(p[1] >= 104 && p[1] <= 134 && Math.hypot(p[0] - 500, p[2] - 500) <= 60, fragment);
        }
        assertNoFailures();
    }

    @Test
    void ambientEffectsFireNowAndThenAndStopWithTheEffects() throws Exception {
        server.tick(4000);
        int fired = worldGot("sound BLOCK_BEACON_POWER_SELECT 4.0 0.5 at 500.0,64.0,500.0").size();
        // Over 4000 ticks the power-select sound must fire at least once but fewer than 30 times.
        assertTrue(fired >= 1 && fired < 30, "fired " + fired);
        var manager = ((PrestigeEvent) server.plugin()).getEffectsManager();
        var active = manager.getClass().getDeclaredField("effectsActive");
        active.setAccessible(true);
        // Stops the effects by setting the private effectsActive flag directly.
        active.set(manager, false);
        // The first 100 ticks let work already under way finish; the count taken after them must
        // not change over the next 400.
        server.tick(100);
        int seen = worldGot("").size();
        server.tick(400);
        assertEquals(seen, worldGot("").size(), worldGot("").toString());
        assertNoFailures();
    }

    @Test
    void surgeRingsSpreadHighAboveTheCentreUntilTheirRadius() {
        server.tick(4000);
        List<String> rings = worldGot("particle DUST 1 at ").stream().filter(e -> e.endsWith("rgb(100,180,255) 1.8"))
                .collect(Collectors.toList());
        // At least 12 + 24 + 36 + 48 = 120 points, for four rings that gain 12 points for every 15
        // blocks of radius.
        assertTrue(rings.size() >= 12 + 24 + 36 + 48, rings.toString());
        double height = at(rings.get(0))[1] - 64;
        assertTrue(height >= 5 && height <= 25, rings.get(0));
        double[] radii = rings.stream().limit(120).mapToDouble(e -> Math.hypot(at(e)[0] - 500, at(e)[2] - 500))
                .map(Math::round).toArray();
        // Earlier rings take 12, 24 and 36 points, so indexes 0, 12, 36 and 72 start rings one to
        // four, whose rounded radii must be 15, 30, 45 and 60.
        assertEquals(15, radii[0]);
        assertEquals(30, radii[12]);
        assertEquals(45, radii[36]);
        assertEquals(60, radii[72]);
        // No point may lie past 60.5 blocks, so the rings stop at a radius of 60.
        assertTrue(rings.stream().allMatch(e -> Math.hypot(at(e)[0] - 500, at(e)[2] - 500) < 60.5), rings.toString());
        assertNoFailures();
    }
}
