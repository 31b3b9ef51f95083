// Stand-in for the server API (Bukkit): the scheduler, run tick by tick by the server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final Server server;
    private final List<BukkitTask> queue = new ArrayList<>();
    private int nextId = 1;
    private long currentTick;

    public BukkitScheduler(Server server) {
        this.server = server;
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0L, -1L);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1L);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period == 0L ? 1L : period);
    }

    /** A period below 1 means run once; a task added now runs at the earliest on the next tick. */
    private BukkitTask schedule(Plugin plugin, Runnable task, long delay, long period) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        BukkitTask scheduled = new BukkitTask(nextId++, plugin, task, currentTick + Math.max(delay, 1L), period);
        queue.add(scheduled);
        return scheduled;
    }

    public void cancelTask(int taskId) {
        for (BukkitTask task : queue) {
            if (task.id == taskId) {
                task.cancel();
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        for (BukkitTask task : queue) {
            if (task.owner == plugin) {
                task.cancel();
            }
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /** Runs the tasks due this tick in order (due tick, then task id); a failing task is logged, the rest go on. */
    public void mainThreadHeartbeat() {
        currentTick++;
        queue.removeIf(task -> task.cancelled);
        List<BukkitTask> due = new ArrayList<>();
        for (BukkitTask task : queue) {
            if (task.nextRun <= currentTick) {
                due.add(task);
            }
        }
        due.sort(Comparator.comparingLong((BukkitTask task) -> task.nextRun).thenComparingInt(task -> task.id));
        for (BukkitTask task : due) {
            if (task.cancelled) {
                continue;
            }
            try {
                task.runnable.run();
            } catch (Throwable error) {
                server.logThrown("WARNING", "Task #" + task.id + " for " + task.owner.getName()
                        + " generated an exception (" + task.runnable.getClass().getName() + ")", error);
            }
            if (task.period > 0) {
                task.nextRun = currentTick + task.period;
            } else {
                task.cancel();
            }
        }
        queue.removeIf(task -> task.cancelled);
    }
}
