package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.auth.GameAuthFlow;
import dev.ua.leavepulse.verified.auth.GameAuthListener;
import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.leavepulse.verified.auth.GameAuthState;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;

import java.util.UUID;
import java.util.concurrent.Executor;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Asks the gateway whether a joining player must log in or register; until then the player may only use the auth
 * commands.
 */
public final class BukkitGameAuthListener implements Listener, GameAuthListener {

    private final BukkitVerifiedPlugin plugin;
    private final GameAuthService authService;
    private final PlaytimeTracker playtime;
    private final Executor mainThread;

    public BukkitGameAuthListener(BukkitVerifiedPlugin plugin, GameAuthService authService, PlaytimeTracker playtime, Executor mainThread) {
        this.plugin = plugin;
        this.authService = authService;
        this.playtime = playtime;
        this.mainThread = mainThread;
    }

    static String ipAddress(Player player) {
        return player.getAddress() == null ? null : player.getAddress().getAddress().getHostAddress();
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        playtime.start(playerId);
        if (!authService.isEnabled()) {
            return;
        }
        authService.checkAuth(playerId, player.getName(), GameAuthFlow.resolveUuidType(playerId), ipAddress(player))
            .thenAccept(result -> {
                GameAuthState state = GameAuthFlow.pendingState(result);
                if (state != null) {
                    authService.setPendingState(playerId, state);
                    player.sendMessage(plugin.message(GameAuthFlow.promptKey(result), ""));
                    authService.startAuthTimeout(playerId);
                }
            });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        playtime.stop(event.getPlayer().getUniqueId());
        authService.onPlayerQuit(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onCommand(PlayerCommandPreprocessEvent event) {
        if (!GameAuthFlow.isAllowedCommand(event.getMessage())) {
            restrict(event.getPlayer(), event);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        restrict(event.getPlayer(), event);
    }

    @Override
    public void onAuthTimeout(UUID playerId) {
        mainThread.execute(() -> plugin.getServer().getOnlinePlayers().stream()
            .filter(player -> player.getUniqueId().equals(playerId) && player.isOnline())
            .forEach(player -> player.kick(plugin.message(GameAuthFlow.timeoutKickKey(), ""))));
    }

    private void restrict(Player player, Cancellable event) {
        UUID playerId = player.getUniqueId();
        if (GameAuthFlow.shouldRestrict(authService.isEnabled(), authService.isAuthenticated(playerId), player.hasPermission(GameAuthFlow.permissionBypass()))) {
            event.setCancelled(true);
            player.sendMessage(plugin.message(GameAuthFlow.reminderKey(authService.getPendingState(playerId)), ""));
        }
    }
}
