package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.auth.GameAuthService;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeChatMessage;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.metrics.BStatsSnapshot;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.logger.MessageParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.kyori.adventure.text.Component;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: joins the gateway connection, game auth, metrics and the chat bridge, and closes them when
 * disabled.
 */
public final class BukkitVerifiedPlugin extends JavaPlugin {

    private final Properties messages = new Properties();
    private ScheduledExecutorService scheduler;
    private LeavePulseService service;
    private GameAuthService authService;
    private BukkitNativeChatBridge chatBridge;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        VerifiedConfig config;
        try (InputStream in = getResource("messages.properties")) {
            messages.load(in);
            config = VerifiedConfig.load(getDataFolder().toPath().resolve("config.yml"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        LoggerCore logger = new LoggerCore(getLogger());
        scheduler = Executors.newSingleThreadScheduledExecutor();
        Executor mainThread = task -> getServer().getScheduler().runTask(this, task);
        PlaytimeTracker playtime = new PlaytimeTracker();
        BukkitMetricsProvider metrics = new BukkitMetricsProvider(this, () -> config.getBoolean("metrics.include_favicon", true),
            playtime, BStatsSnapshot::capture, () -> config.getBoolean("maintenance.enabled", false), () -> config.getString("maintenance.message", ""));
        service = new LeavePulseService(logger, config, metrics, mainThread, scheduler);

        authService = new GameAuthService(logger, service.getGatewayClient(), config, scheduler);
        BukkitGameAuthListener authListener = new BukkitGameAuthListener(this, authService, playtime, mainThread);
        getServer().getPluginManager().registerEvents(authListener, this);
        authService.setListener(authListener);
        BukkitGameAuthCommand authCommand = new BukkitGameAuthCommand(this, authService);
        for (String command : List.of("login", "register", "changepin")) {
            getCommand(command).setExecutor(authCommand);
        }

        chatBridge = new BukkitNativeChatBridge(this, service, new DiscordBridgeState(config), logger);
        chatBridge.start();
        service.getGatewayClient().registerHandler("bridge.discord_chat", payload -> CompletableFuture.supplyAsync(
            () -> chatBridge.deliverDiscordMessage(DiscordBridgeChatMessage.fromPayload(payload)), mainThread));
        service.start();
        logger.info("Enabled.");
    }

    @Override
    public void onDisable() {
        if (chatBridge != null) {
            chatBridge.close();
            authService.shutdown();
            service.shutdown();
            scheduler.shutdownNow();
        }
        getLogger().info("Disabled.");
    }

    // The MiniMessage text of a messages.properties key, with {error} filled in.
    public Component message(String key, String error) {
        return MessageParser.parseSmart(messages.getProperty(key, key).replace("{error}", error));
    }
}
