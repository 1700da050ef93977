// Stand-in for ChatControl's event fired after a message is posted to a channel.
package org.mineacademy.chatcontrol.api;

import org.bukkit.command.CommandSender;
import org.mineacademy.chatcontrol.model.Channel;

/**
 * Unlike a real Bukkit event, this one declares no getHandlers or static getHandlerList.
 */
public final class ChannelPostChatEvent extends org.bukkit.event.Event {
    private final CommandSender sender;
    private final Channel channel;
    private final String message;

    public ChannelPostChatEvent(CommandSender sender, Channel channel, String message) {
        this.sender = sender;
        this.channel = channel;
        this.message = message;
    }

    public CommandSender getSender() { return sender; }
    public Channel getChannel() { return channel; }
    public String getMessage() { return message; }
}
