// Stand-in of the game server's API (stubs/): not the real server. Runs tasks on the server's tick, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitScheduler {
    private static final class Task {
        Runnable run;
        long next, period;
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /**
     * No task handle to cancel, and period 0 runs once here, while Bukkit repeats it every tick.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable run, long delay, long period) { add(run, delay, period); }
    public void runTask(JavaPlugin plugin, Runnable run) { add(run, 1, 0); }

    private void add(Runnable run, long delay, long period) {
        Task task = new Task();
        task.run = run;
        task.next = tick + Math.max(1, delay);
        task.period = period;
        tasks.add(task);
    }

    /** One tick: runs the tasks that are due, and drops the one-off ones. Everything runs on the console's thread. */
    public void tick() {
        tick++;
        List<Task> due = new ArrayList<>();
        for (Task task : tasks) if (task.next <= tick) due.add(task);
        for (Task task : due) if (task.period > 0) task.next = tick + task.period; else tasks.remove(task);
        for (Task task : due) task.run.run();
    }
}
