// Stand-in for the Paper server: runs plug-in tasks on the main thread, tick by tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();

    /** Runs the task on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 1L, -1L); }

    /** Runs the task after delay ticks (at least one), then every period ticks while period is above 0. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, Bukkit.getCurrentTick() + Math.max(1L, delay), period);
        tasks.add(t);
        return t;
    }

    /** Cancels every task of the plug-in, as a real server does when disabling it. */
    public void cancelTasks(Plugin plugin) {
        tasks.forEach(t -> { if (t.owner == plugin) t.cancel(); });
    }

    /**
     * Runs the tasks due at this tick, oldest first; tasks scheduled meanwhile wait for a later
     * tick. A failing task is logged and the others still run.
     */
    public void mainThreadHeartbeat(int currentTick) {
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextRun > currentTick) continue;
            try {
                t.runnable.run();
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.WARNING, "Task of " + t.owner.getClass().getName() + " failed", e);
            }
            if (t.period > 0) t.nextRun = currentTick + t.period;
            else t.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
