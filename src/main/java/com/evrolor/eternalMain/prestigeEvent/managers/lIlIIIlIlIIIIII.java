/*
 * Runs ambient effects around an event center. startEffects copies the center, sets effectsActive
 * and starts three repeating tasks: one every 100 ticks, one every 40 ticks, and one every 40
 * ticks with no initial delay. triggerAmbientEffect plays a low beacon sound and starts a surge
 * task that repeats every 2 ticks with fragmentRadius. It reads eventCenter, so startEffects must
 * run first.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;

import com.evrolor.eternalMain.prestigeEvent.PrestigeEvent;

public class lIlIIIlIlIIIIII {
    final PrestigeEvent plugin;
    boolean effectsActive;
    Location eventCenter;
    double humRadius = 50;
    double fragmentRadius = 60;

    public lIlIIIlIlIIIIII(PrestigeEvent plugin) {
        this.plugin = plugin;
    }

    public void startEffects(Location center) {
        eventCenter = center.clone();
        effectsActive = true;
        new EffectsTask(this).runTaskTimer(plugin, 100L, 100L);
        new EffectFragmentTask(this).runTaskTimer(plugin, 40L, 40L);
        new HumTask(this).runTaskTimer(plugin, 0L, 40L);
    }

    void triggerAmbientEffect() {
        World world = eventCenter.getWorld();
        world.playSound(eventCenter, Sound.BLOCK_BEACON_POWER_SELECT, 4.0f, 0.5f);
        spawnSurge(world);
    }

    void spawnSurge(World world) {
        new SurgeTask(this, fragmentRadius, world).runTaskTimer(plugin, 0L, 2L);
    }

    void spawnFragment(Location location, World world) {
        // With count 0, the offsets act as a direction, so the END_ROD particle moves straight
        // down at speed 0.6.
        world.spawnParticle(Particle.END_ROD, location, 0, 0.0, -1.0, 0.0, 0.6);
    }
}
