// Stand-in for the CarbonChat plug-in and its API (no registry serves it): every player's chat goes as a
// CarbonChatEvent to the subscribers and is shown in its one channel, carbon:global.
package net.draycia.carbon.api;

import io.papermc.paper.event.player.AsyncChatEvent;
import net.draycia.carbon.api.channels.*;
import net.draycia.carbon.api.event.CarbonEventHandler;
import net.draycia.carbon.api.event.events.CarbonChatEvent;
import net.draycia.carbon.api.users.CarbonPlayer;
import net.draycia.carbon.common.util.ChannelUtils;
import net.kyori.adventure.text.Component;
import org.bukkit.event.*;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * In CarbonChat's API, CarbonChat is an interface; here it is the plug-in itself.
 */
public final class CarbonChat extends JavaPlugin implements Listener {
    private final CarbonEventHandler eventHandler = new CarbonEventHandler();
    private final ChannelRegistry channelRegistry = new ChannelRegistry();

    public CarbonEventHandler eventHandler() { return eventHandler; }
    public ChannelRegistry channelRegistry() { return channelRegistry; }
    @Override public void onDisable() { CarbonChatProvider.instance = null; }

    @Override
    public void onEnable() {
        CarbonChatProvider.instance = this;
        getServer().getPluginManager().registerEvents(this, this);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        event.setCancelled(true);
        String name = event.getPlayer().getName();
        ChatChannel channel = channelRegistry.channelOrThrow(ChannelRegistry.GLOBAL);
        eventHandler.emit(new CarbonChatEvent(new CarbonPlayer(event.getPlayer().getUniqueId(), name), channel, event.message()));
        // The broadcast runs whatever subscribers did, since CarbonChatEvent here cannot be
        // cancelled as CarbonChat's can.
        ChannelUtils.broadcastMessageToChannel(Component.text(name + ": ").append(event.message()), channel);
    }
}
