// Stand-in for the Bukkit API: a task run by the stand-in server's ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    // Runs on the next tick.
    public void runTask(Plugin plugin) {
        runTaskLater(plugin, 1);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        runTaskTimer(plugin, delay, 0);
    }

    // A period of 0 runs the task once.
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
    }

    public void cancel() { cancelled = true; }
    public boolean isCancelled() { return cancelled; }
}
