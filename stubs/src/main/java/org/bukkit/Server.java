// Stand-in for the Bukkit API's server; standin.StandInServer implements it.
package org.bukkit;

import java.util.Collection;
import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only a handful of the methods of Bukkit's Server interface.
 */
public interface Server {
    Collection<? extends Player> getOnlinePlayers();
    int getMaxPlayers();
    Component motd();
    String getBukkitVersion();
    String getVersion();
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    CommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String line);
}
