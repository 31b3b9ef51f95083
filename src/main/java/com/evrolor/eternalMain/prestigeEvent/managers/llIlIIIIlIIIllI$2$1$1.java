/*
 * Third link of the countdown chain: shows 2 to the team players and schedules the final link,
 * which shows 1, 20 ticks (one second) later.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class llIlIIIIlIIIllI$2$1$1 extends BukkitRunnable {
    final llIlIIIIlIIIllI$2$1 this$2;

    llIlIIIIlIIIllI$2$1$1(llIlIIIIlIIIllI$2$1 this$2) {
        this.this$2 = this$2;
    }

    @Override
    public void run() {
        this$2.this$1.this$0.countdown(2);
        new llIlIIIIlIIIllI$2$1$1$1(this).runTaskLater(this$2.this$1.this$0.plugin, 20L);
    }
}
