// Stand-in for ChatControl's channel: a message is shown to every player, then ChannelPostChatEvent is fired.
package org.mineacademy.chatcontrol.model;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.mineacademy.chatcontrol.api.ChannelPostChatEvent;

public final class Channel {
    private static final Channel GLOBAL = new Channel("global");
    private final String name;

    private Channel(String name) { this.name = name; }
    public static Channel findChannel(String name) { return GLOBAL.name.equalsIgnoreCase(name) ? GLOBAL : null; }
    public String getName() { return name; }

    public void sendMessage(CommandSender sender, String message) {
        Component line = Component.text("[" + name + "] " + sender.getName() + ": " + message);
        Bukkit.getServer().getOnlinePlayers().forEach(player -> player.sendMessage(line));
        Bukkit.getPluginManager().callEvent(new ChannelPostChatEvent(sender, this, message));
    }
}
