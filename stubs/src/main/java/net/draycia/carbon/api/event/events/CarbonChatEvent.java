// Stand-in for CarbonChat's chat event.
package net.draycia.carbon.api.event.events;

import net.draycia.carbon.api.channels.ChatChannel;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.kyori.adventure.text.Component;

/**
 * Immutable here; CarbonChat's chat event can be cancelled.
 */
public record CarbonChatEvent(CarbonPlayer sender, ChatChannel chatChannel, Component message) {
}
