// Stand-in for the ChatControl plug-in (no registry serves it): every player's chat goes into its one channel,
// "global", and the command "ch send <channel> <text>" posts there too.
package org.mineacademy.chatcontrol;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.util.Arrays;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.*;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.mineacademy.chatcontrol.model.Channel;

public final class ChatControl extends JavaPlugin implements Listener, CommandExecutor {
    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(this, this);
        getCommand("ch").setExecutor(this);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        event.setCancelled(true);
        Channel.findChannel("global").sendMessage(event.getPlayer(), PlainTextComponentSerializer.plainText().serialize(event.message()));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length < 3 || !args[0].equalsIgnoreCase("send")) {
            return false;
        }
        Channel channel = Channel.findChannel(args[1]);
        if (channel == null) {
            sender.sendMessage(Component.text("No channel " + args[1]));
        } else {
            channel.sendMessage(sender, String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
        }
        return true;
    }
}
