// Stand-in for the Bukkit API's scheduler: runTask runs the task on the main thread.
package org.bukkit.scheduler;

public interface BukkitScheduler {
    void runTask(org.bukkit.plugin.Plugin plugin, Runnable task);
}
