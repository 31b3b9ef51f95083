/*
 * Throws 20 amethyst falling blocks outward in random horizontal directions from two blocks above
 * the center. Each fragment gets an IlIIIllIlIIlIlI$2$1 timer that starts on the next tick and
 * repeats every tick.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.FallingBlock;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

class IlIIIllIlIIlIlI$2 extends BukkitRunnable {
    final IlIIIllIlIIlIlI this$0;
    final Location center;

    IlIIIllIlIIlIlI$2(IlIIIllIlIIlIlI this$0, Location center) {
        this.this$0 = this$0;
        this.center = center;
    }

    @Override
    public void run() {
        for (int i = 0; i < 20; i++) {
            double angle = Math.random() * Math.PI * 2;
            // Horizontal speed ranges from 0.4 to 1.2 and upward speed from 0.8 to 1.4, so a roll
            // of 0.5 gives 0.8 sideways and 1.1 up.
            double speed = 0.4 + Math.random() * 0.8;
            FallingBlock fragment = center.getWorld().spawnFallingBlock(center.clone().add(0, 2, 0),
                    Material.AMETHYST_BLOCK.createBlockData());
            // Stops a fragment from dropping an item when it cannot land as a block.
            fragment.setDropItem(false);
            fragment.setVelocity(new Vector(Math.cos(angle) * speed, 0.8 + Math.random() * 0.6,
                    Math.sin(angle) * speed));
            new IlIIIllIlIIlIlI$2$1(this, fragment).runTaskTimer(this$0.plugin, 1L, 1L);
        }
    }
}
