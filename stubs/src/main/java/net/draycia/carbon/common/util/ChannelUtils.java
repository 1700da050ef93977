// Stand-in for CarbonChat's channel utilities: a message is shown to every player as "[<command>] <text>".
package net.draycia.carbon.common.util;

import net.draycia.carbon.api.channels.ChatChannel;
import net.kyori.adventure.text.Component;

public final class ChannelUtils {
    private ChannelUtils() {
    }

    public static void broadcastMessageToChannel(Component message, ChatChannel channel) {
        Component line = Component.text("[" + channel.commandName() + "] ").append(message);
        org.bukkit.Bukkit.getServer().getOnlinePlayers().forEach(player -> player.sendMessage(line));
    }
}
