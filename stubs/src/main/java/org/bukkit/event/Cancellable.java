// Stand-in for the Bukkit API's cancellable event.
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancelled);
}
