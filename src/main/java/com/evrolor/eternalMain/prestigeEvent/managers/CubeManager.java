/*
 * Places a crying-obsidian item display at a location and runs the cube event from there.
 * placeCube sets the shared fields and then starts three repeating tasks and core, all of which
 * work from this manager's state. Particle streams flow from players to the cube, and each time a
 * player's last stream ends, streamFinished raises playerCount and refreshDisplay speeds up the
 * rotation. When the count reaches the configured threshold, the cube vibrates for VIBRATION_TICKS
 * and then explode removes it. restoreSavedCube rebuilds a cube from the saved-cube config
 * section.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class CubeManager {
    /**
     * Number of streams sent per spawnTravelingParticlesToCube call; streamFinished counts a
     * player only when stream STREAMS - 1 ends.
     */
    static final int STREAMS = 3;
    /**
     * Ticks from startVibration to explode, which is 10 seconds at 20 ticks a second.
     */
    static final long VIBRATION_TICKS = 200L;
    static final Particle.DustOptions RING_DUST = new Particle.DustOptions(Color.fromRGB(150, 80, 255), 1.5f);
    static final Particle.DustOptions PURPLE_DUST = new Particle.DustOptions(Color.fromRGB(160, 50, 255), 1.2f);
    static final Particle.DustOptions BLUE_PURPLE_DUST = new Particle.DustOptions(Color.fromRGB(100, 90, 255), 1.0f);

    final PrestigeEvent plugin;
    final IlllllIllllIIIl core;
    final Set<UUID> chainedPlayers = new HashSet<>();
    World eventWorld;
    Location cubeLocation;
    ItemDisplay cubeDisplay;
    boolean cubeActive;
    boolean isVibrating;
    float vibrationIntensity;
    float rotationAngle;
    float currentRotationSpeed;
    int playerCount;
    int playersRequiredToExplode;

    public CubeManager(PrestigeEvent plugin) {
        this.plugin = plugin;
        this.core = new IlllllIllllIIIl(plugin);
        // Read once at construction, and a missing key gives 0. With 0, the first counted player
        // starts the vibration, since 1 >= 0, and refreshDisplay guards its divisor with
        // Math.max(1, ...).
        this.playersRequiredToExplode = plugin.getConfig().getInt("players-required-to-explode");
    }

    public void restoreSavedCube() {
        ConfigurationSection saved = plugin.getConfig().getConfigurationSection("saved-cube");
        if (saved != null) {
            // Nothing is restored when the section is absent or its world is not loaded.
            World world = Bukkit.getWorld(saved.getString("world"));
            if (world != null) {
                Location location = new Location(world, saved.getDouble("x"), saved.getDouble("y"), saved.getDouble("z"));
                // The saved location and player count go to CubeManager$8, which runs on the next
                // server tick.
                new CubeManager$8(this, location, saved.getInt("players")).runTask(plugin);
            }
        }
    }

    void placeCube(Location location) {
        // The location is cloned, so later changes to the caller's Location do not move the cube.
        cubeLocation = location.clone();
        eventWorld = location.getWorld();
        cubeDisplay = eventWorld.spawn(cubeLocation, ItemDisplay.class);
        cubeDisplay.setItemStack(new ItemStack(Material.CRYING_OBSIDIAN));
        cubeActive = true;
        // The three tasks repeat every 1, 2 and 10 ticks. eventWorld, cubeLocation, cubeDisplay
        // and cubeActive are already set when they first run.
        new CubeManager$4(this).runTaskTimer(plugin, 0L, 1L);
        new CubeParticleTask(this).runTaskTimer(plugin, 0L, 2L);
        new ChainPlayersTask(this).runTaskTimer(plugin, 0L, 10L);
        core.start(cubeLocation);
    }

    void refreshDisplay() {
        // Speed rises linearly from 1 to 10 as playerCount nears the threshold, and keeps rising
        // past 10 beyond it. With 3 of 6 players: 1 + 27 / 6 = 5.5.
        currentRotationSpeed = 1.0f + 9.0f * playerCount / Math.max(1, playersRequiredToExplode);
        for (int i = 0; i < 4; i++) {
            // Four rings get the bounds i·π/2 and (i+1)·π/2 and start 8 ticks apart, at 0, 8, 16
            // and 24.
            new RingTask(this, i * Math.PI / 2, (i + 1) * Math.PI / 2, 3.0, 0.0, RING_DUST).runTaskTimer(plugin, i * 8L, 1L);
        }
    }

    void chainPlayer(Player player) {
        new VeilTravelTask(this, player.getLocation(), eventWorld, PURPLE_DUST, BLUE_PURPLE_DUST).runTaskTimer(plugin, 0L, 1L);
        core.sendTrail(player);
    }

    void spawnTravelingParticlesToCube(Location from) {
        for (int stream = 0; stream < STREAMS; stream++) {
            // Streams start 5 ticks apart, at 0, 5 and 10.
            new StreamAnimationTask(this, stream, from, PURPLE_DUST).runTaskTimer(plugin, stream * 5L, 1L);
        }
    }

    void streamFinished(int stream) {
        // Only the last stream counts, and only while the cube is active, so a stream that ends
        // after explode adds nothing.
        if (stream == STREAMS - 1 && cubeActive) {
            playerCount++;
            refreshDisplay();
            // The isVibrating check stops later arrivals from starting a second vibration and a
            // second scheduled explode.
            if (playerCount >= playersRequiredToExplode && !isVibrating) {
                startVibration();
            }
        }
    }

    void startVibration() {
        isVibrating = true;
        new VibrationTask(this).runTaskTimer(plugin, 0L, 1L);
        Bukkit.getScheduler().runTaskLater(plugin, this::explode, VIBRATION_TICKS);
    }

    void explode() {
        // Both flags and core.active are cleared before the display is removed, so anything
        // reading them sees the cube as finished.
        cubeActive = false;
        isVibrating = false;
        core.active = false;
        cubeDisplay.remove();
        plugin.getExplosionManager().createExplosion(cubeLocation);
    }
}
