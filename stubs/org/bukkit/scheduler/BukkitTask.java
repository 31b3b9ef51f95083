// Stand-in for the server API (Bukkit): one scheduled task of the scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Cancel here only sets a flag; Bukkit's BukkitTask is an interface.
 */
public class BukkitTask {
    final int id;
    final Plugin owner;
    final Runnable runnable;
    long nextRun;
    final long period;
    boolean cancelled;

    BukkitTask(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
        this.id = id;
        this.owner = owner;
        this.runnable = runnable;
        this.nextRun = nextRun;
        this.period = period;
    }

    public int getTaskId() {
        return id;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
