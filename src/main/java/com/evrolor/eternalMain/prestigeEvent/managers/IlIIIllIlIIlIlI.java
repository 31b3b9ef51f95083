/*
 * Stages a timed explosion sequence around a center point. createExplosion schedules a set of
 * Bukkit tasks at staggered tick delays (0, 2, 5, 10, 15, 20 and 140 ticks), and most of them
 * repeat every tick. launchPlayers throws players near the center outward and upward, records them
 * in fallDamageImmunePlayers and schedules two per-player follow-up tasks. findGroundLocation
 * snaps a location to the highest block, and handOverCenter passes the center to a one-shot task.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class IlIIIllIlIIlIlI {
    final PrestigeEvent plugin;
    /**
     * Shared radius for the ring tasks; launchPlayers uses only 30% of it, so its launch range is
     * 30 blocks.
     */
    final double shockwaveRadius = 100.0;
    /**
     * launchPlayers adds each launched player's UUID and schedules a FallDamageImmunityRemover for
     * that UUID 200 ticks later.
     */
    public final Set<UUID> fallDamageImmunePlayers = new HashSet<>();

    public IlIIIllIlIIlIlI(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void createExplosion(Location center) {
        World world = center.getWorld();
        // Delays and periods are in server ticks, and timers with period 1L run on every tick.
        new CoreBurstTask(this, center, world).runTaskTimer(plugin, 0L, 1L);
        new BeaconSoundTask(this, world, center).runTask(plugin);
        new ShakeTask(world, center, shockwaveRadius).runTaskTimer(plugin, 0L, 1L);
        new IlIIIllIlIIlIlI$8(this, world, center).runTaskLater(plugin, 2L);
        new IlIIIllIlIIlIlI$2(this, center).runTaskLater(plugin, 2L);
        new ShockwaveRing(this, center, world).runTaskTimer(plugin, 5L, 1L);
        new PulseRingTask(this, shockwaveRadius, center, world).runTaskTimer(plugin, 5L, 1L);
        new RingEffectTask(this, shockwaveRadius, center, world).runTaskTimer(plugin, 10L, 1L);
        new WaveRingTask(this, shockwaveRadius, center, world).runTaskTimer(plugin, 10L, 1L);
        new IlIIIllIlIIlIlI$21(this, shockwaveRadius, center, world).runTaskTimer(plugin, 15L, 1L);
        new SpiralParticleTask(this, center, world).runTaskTimer(plugin, 20L, 1L);
        new LightningStormTask(center, world).runTaskTimer(plugin, 20L, 1L);
        new CenterTask(this, center).runTaskLater(plugin, 140L);
    }

    void launchPlayers(World world, Location center) {
        for (Player player : world.getPlayers()) {
            // Players farther than 30 blocks (0.3 × 100) are skipped, and only players in the
            // center's world are iterated.
            if (player.getLocation().distance(center) > shockwaveRadius * 0.3) {
                continue;
            }
            Vector push = player.getLocation().toVector().subtract(center.toVector()).setY(0);
            // A player exactly on the center has a zero horizontal vector, and normalizing it
            // would divide by zero, so it is left at zero and the player is only pushed straight
            // up.
            if (push.lengthSquared() > 0) {
                push.normalize().multiply(1.5);
            }
            // Example: a player 3 blocks east gets (1,0,0) after normalizing, (1.5,0,0) after
            // scaling, and a final velocity of (1.5, 1.2, 0).
            player.setVelocity(push.setY(1.2));
            fallDamageImmunePlayers.add(player.getUniqueId());
            new EndRodTask(this, player).runTaskTimer(plugin, 5L, 1L);
            new FallDamageImmunityRemover(this, player.getUniqueId()).runTaskLater(plugin, 200L);
        }
    }

    void handOverCenter(Location center) {
        new EventCenterTask(this, center).runTask(plugin);
    }

    Location findGroundLocation(Location location) {
        World world = location.getWorld();
        // Returns null when the highest block is at or below the world's minimum height. Otherwise
        // it changes and returns the caller's own location, not a copy.
        int y = world.getHighestBlockYAt(location);
        if (y <= world.getMinHeight()) {
            return null;
        }
        location.setY(y);
        return location;
    }
}
