/*
 * Last link of the countdown chain: shows 1 to the team players, then starts a ChainedEventTask 20
 * ticks later with this task passed in, reaching the manager through the chain of
 * enclosing-instance fields.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class llIlIIIIlIIIllI$2$1$1$1 extends BukkitRunnable {
    final llIlIIIIlIIIllI$2$1$1 this$3;

    llIlIIIIlIIIllI$2$1$1$1(llIlIIIIlIIIllI$2$1$1 this$3) {
        this.this$3 = this$3;
    }

    @Override
    public void run() {
        this$3.this$2.this$1.this$0.countdown(1);
        new ChainedEventTask(this).runTaskLater(this$3.this$2.this$1.this$0.plugin, 20L);
    }
}
