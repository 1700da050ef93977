// Stand-in for the Bukkit API's quit event.
package org.bukkit.event.player;

public final class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(org.bukkit.entity.Player player) { super(player); }
}
