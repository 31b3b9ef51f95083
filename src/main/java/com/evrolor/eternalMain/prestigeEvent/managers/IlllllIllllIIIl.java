/*
 * Drives an energy effect around a center point. start copies the center, marks the effect active,
 * adds three EnergyRing records with different radius, height and spin, and starts a per-tick
 * task. sendTrail launches a trail task from a player's position toward the center, and
 * trailArrived starts a beam task at ground level. createGroundImpact and impactFlash add a ground
 * ring task, a delayed task and an explosion flash with sound.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class IlllllIllllIIIl {
    final PrestigeEvent plugin;
    final List<EnergyRing> energyRings = new ArrayList<>();
    Location cubeCenter;
    boolean active;

    IlllllIllllIIIl(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    void start(Location center) {
        // start must run before sendTrail or trailArrived, because both read cubeCenter, which
        // stays null until then. A second call appends three more rings and starts another task.
        cubeCenter = center.clone();
        active = true;
        energyRings.add(new EnergyRing(2.5, 0.0, 1.0));
        energyRings.add(new EnergyRing(3.5, 1.0, -0.7));
        energyRings.add(new EnergyRing(4.5, -1.0, 0.5));
        new IlllllIllllIIIl$3(this).runTaskTimer(plugin, 0L, 1L);
    }

    void sendTrail(Player player) {
        new TrailRunnable(this, player.getLocation(), cubeCenter, cubeCenter.getWorld()).runTaskTimer(plugin, 0L, 1L);
    }

    void trailArrived() {
        World world = cubeCenter.getWorld();
        Location ground = cubeCenter.clone();
        // Example: if the highest block in the center's column is at y=64, the beam starts at
        // y=65, whatever the stored center's own height is.
        ground.setY(world.getHighestBlockYAt(ground) + 1);
        new BeamRunnable(this, world, ground).runTaskTimer(plugin, 0L, 1L);
    }

    void createGroundImpact(World world, Location groundTarget) {
        new GroundRingTask(this, groundTarget, world).runTaskTimer(plugin, 0L, 2L);
        new IlllllIllllIIIl$6(this, world, groundTarget).runTaskLater(plugin, 20L);
    }

    void impactFlash(World world, Location groundTarget) {
        world.spawnParticle(Particle.EXPLOSION, groundTarget, 1, 0.0, 0.0, 0.0, 0.0);
        world.playSound(groundTarget, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 1.2f);
    }

    /**
     * rotationAngle is the only mutable field. rotationSpeed is signed, so the second ring (-0.7)
     * turns the opposite way from the other two.
     */
    static class EnergyRing {
        final double radius;
        final double heightOffset;
        final double rotationSpeed;
        double rotationAngle;

        EnergyRing(double radius, double heightOffset, double rotationSpeed) {
            this.radius = radius;
            this.heightOffset = heightOffset;
            this.rotationSpeed = rotationSpeed;
        }
    }
}
