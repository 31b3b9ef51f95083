package com.evrolor.eternalMain.prestigeEvent.managers;

import org.bukkit.scheduler.BukkitRunnable;

// Second pass of the removal: names coloured while the removal message was out are removed too.
class ColoredNameFollowUpTask extends BukkitRunnable {
    final ColoredNameRemovalTask task;

    ColoredNameFollowUpTask(ColoredNameRemovalTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.owner.removeAllColoredNames();
    }
}
