// Stand-in for Paper's chat event.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

public final class AsyncChatEvent extends org.bukkit.event.player.PlayerEvent implements org.bukkit.event.Cancellable {
    /**
     * Fixed here; Paper's event has message(Component) to replace it.
     */
    private final Component message;

    public AsyncChatEvent(org.bukkit.entity.Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() { return message; }
}
