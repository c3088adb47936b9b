// Stand-in for Bukkit's scheduler: repeating tasks run as the stand-in server's clock moves on.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private record Task(Runnable runnable, long first, long period) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    public void runTaskTimer(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        // Delay 0 waits a full period; Bukkit runs next tick.
        tasks.add(new Task(runnable, tick + delay, period));
    }

    /** Moves the clock on tick by tick, running each task on the ticks it is due. */
    public void advance(long ticks) {
        for (long end = tick + ticks; tick < end; ) {
            tick++;
            for (Task task : tasks) {
                if (tick >= task.first() && (tick - task.first()) % task.period() == 0) {
                    task.runnable().run();
                }
            }
        }
    }
}
