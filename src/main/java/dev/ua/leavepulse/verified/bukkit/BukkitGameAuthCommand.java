package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.auth.GameAuthResult;
import dev.ua.leavepulse.verified.commands.GameAuthCommandService;

import java.util.concurrent.CompletableFuture;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /login <pin>, /register <pin> and /changepin <old> <new>. A wrong number of arguments returns false, so the
 * server prints the usage from plugin.yml.
 */
public final class BukkitGameAuthCommand implements CommandExecutor {

    private static final String KEY_PREFIX = "leavepulse.command.auth.";

    private final BukkitVerifiedPlugin plugin;
    private final GameAuthCommandService authService;

    public BukkitGameAuthCommand(BukkitVerifiedPlugin plugin, GameAuthCommandService authService) {
        this.plugin = plugin;
        this.authService = authService;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        String name = command.getName();
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.message(KEY_PREFIX + "players_only", ""));
            return true;
        }
        if (args.length != (name.equals("changepin") ? 2 : 1)) {
            return false;
        }
        String ipAddress = BukkitGameAuthListener.ipAddress(player);
        CompletableFuture<GameAuthResult> result = switch (name) {
            case "login" -> authService.login(player.getUniqueId(), args[0], ipAddress);
            case "register" -> authService.register(player.getUniqueId(), args[0], ipAddress);
            default -> authService.changePin(player.getUniqueId(), args[0], args[1]);
        };
        result.whenComplete((answer, error) -> player.sendMessage(answer != null && answer.ok()
            ? plugin.message(KEY_PREFIX + name + "_success", "")
            : plugin.message(KEY_PREFIX + "failed", answer != null ? answer.errorMessage() : error.getMessage())));
        return true;
    }
}
