package org.TelsaTro.AzAuctions.util;

import org.TelsaTro.AzAuctions.AzAuctions;
import org.bukkit.Bukkit;

/**
 * Runs the plugin's repeating work on the host's scheduler.
 */
public final class Scheduler {
    private final AzAuctions plugin;

    private Scheduler(AzAuctions plugin) { this.plugin = plugin; }

    public static Scheduler create(AzAuctions plugin) {
        return new Scheduler(plugin);
    }

    /**
     * Off the main thread, first after delayTicks and then every periodTicks (20 ticks a second).
     */
    public void runTimerAsync(Runnable task, long delayTicks, long periodTicks) {
        Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, task, delayTicks, periodTicks);
    }
}
