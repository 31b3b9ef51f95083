/*
 * Second link of the countdown chain: shows 3, then 20 ticks later starts the link that shows 2,
 * reaching the manager through its enclosing-instance fields.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class llIlIIIIlIIIllI$2$1 extends BukkitRunnable {
    final llIlIIIIlIIIllI$2 this$1;

    llIlIIIIlIIIllI$2$1(llIlIIIIlIIIllI$2 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        this$1.this$0.countdown(3);
        new llIlIIIIlIIIllI$2$1$1(this).runTaskLater(this$1.this$0.plugin, 20L);
    }
}
