/*
 * First link of the countdown that teamsAssigned starts: shows 4 at once, then schedules the link
 * that shows 3 twenty ticks later.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class llIlIIIIlIIIllI$2 extends BukkitRunnable {
    final llIlIIIIlIIIllI this$0;

    llIlIIIIlIIIllI$2(llIlIIIIlIIIllI this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this$0.countdown(4);
        new llIlIIIIlIIIllI$2$1(this).runTaskLater(this$0.plugin, 20L);
    }
}
