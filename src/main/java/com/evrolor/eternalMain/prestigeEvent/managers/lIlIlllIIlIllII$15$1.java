/*
 * Starts a per-tick SmokeDisplayTask for the display and world held by the wrapped
 * lIlIlllIIlIllII$15 instance, scheduled on that instance's outer plugin.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class lIlIlllIIlIllII$15$1 extends BukkitRunnable {
    final lIlIlllIIlIllII$15 reveal;

    lIlIlllIIlIllII$15$1(lIlIlllIIlIllII$15 reveal) {
        this.reveal = reveal;
    }

    @Override
    public void run() {
        new SmokeDisplayTask(reveal.outer, reveal.display, reveal.world).runTaskTimer(reveal.outer.plugin, 0L, 1L);
    }
}
