/*
 * Calls startTeamSelection on the manager reached through the parent chain, passing that manager's
 * eventCenter.
 */
package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class PrestigeManager$3$1$1 extends BukkitRunnable {
    
    final ScheduleRunnable parent;
    
     PrestigeManager$3$1$1(final ScheduleRunnable parent) {
        super();
        this.parent = parent;
    }
    
    @Override
    public void run() {
        parent.owner.task.owner.manager.startTeamSelection(parent.owner.task.owner.manager.eventCenter);
    }
}
