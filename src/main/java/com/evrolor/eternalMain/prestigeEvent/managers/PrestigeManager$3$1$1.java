package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

class PrestigeManager$3$1$1 extends BukkitRunnable {
    
    final PrestigeManager$3$1 parent;
    
     PrestigeManager$3$1$1(final PrestigeManager$3$1 parent) {
        this.parent = parent;
        super();
    }
    
    @Override
    public void run() {
        parent.owner.manager.startTeamSelection(parent.owner.manager.eventCenter);
    }
}
