// Stand-in for the server API: a task that the server runs on its ticks, 20 a second, until it is cancelled.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private long wait;
    private long period;
    private boolean cancelled;

    /** First run after delay ticks (at the next tick for 0), then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.wait = delay;
        this.period = period;
        Bukkit.getServer().schedule(this);
    }

    /**
     * Unlike Bukkit, does not throw when never scheduled.
     */
    public void cancel() { cancelled = true; }

    public boolean isCancelled() { return cancelled; }

    /** Called by the server once a tick. */
    public void tick() {
        if (!cancelled && --wait <= 0) {
            wait = period;
            run();
        }
    }
}
