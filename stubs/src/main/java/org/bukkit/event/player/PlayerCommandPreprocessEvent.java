// Stand-in for the Bukkit API's command pre-process event: the command line as typed, with its slash.
package org.bukkit.event.player;

public final class PlayerCommandPreprocessEvent extends PlayerEvent implements org.bukkit.event.Cancellable {
    private final String message;

    public PlayerCommandPreprocessEvent(org.bukkit.entity.Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() { return message; }
}
