/*
 * Marks a landing point on each run with 15 END_ROD particles, spread 0.3 on each axis at speed
 * 0.1, and an amethyst-break sound at volume 1.0 and pitch 0.8.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.scheduler.BukkitRunnable;

class IlIIIllIlIIlIlI$2$1$1 extends BukkitRunnable {
    final IlIIIllIlIIlIlI$2$1 outer;
    final Location landing;

    IlIIIllIlIIlIlI$2$1$1(IlIIIllIlIIlIlI$2$1 outer, Location landing) {
        this.outer = outer;
        this.landing = landing;
    }

    @Override
    public void run() {
        landing.getWorld().spawnParticle(Particle.END_ROD, landing, 15, 0.3, 0.3, 0.3, 0.1);
        landing.getWorld().playSound(landing, Sound.BLOCK_AMETHYST_BLOCK_BREAK, 1.0f, 0.8f);
    }
}
