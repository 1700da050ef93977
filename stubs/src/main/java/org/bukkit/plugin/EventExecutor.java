// Stand-in for the Bukkit API's event executor.
package org.bukkit.plugin;

public interface EventExecutor {
    void execute(org.bukkit.event.Listener listener, org.bukkit.event.Event event);
}
