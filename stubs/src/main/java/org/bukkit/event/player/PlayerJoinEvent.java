// Stand-in for the Bukkit API's join event.
package org.bukkit.event.player;

public final class PlayerJoinEvent extends PlayerEvent {
    public PlayerJoinEvent(org.bukkit.entity.Player player) { super(player); }
}
