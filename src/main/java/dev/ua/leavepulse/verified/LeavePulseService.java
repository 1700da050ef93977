package dev.ua.leavepulse.verified;

import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.GatewayCommandResult;
import dev.ua.leavepulse.verified.gateway.GatewayWebSocketClient;
import dev.ua.leavepulse.verified.metrics.MetricsProvider;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshot;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Owns the gateway connection and answers its metrics.snapshot command with a snapshot taken on the main thread.
 */
public final class LeavePulseService {

    private final GatewayWebSocketClient gatewayClient;

    public LeavePulseService(LoggerCore logger, VerifiedConfig config, MetricsProvider metrics, Executor mainThread, ScheduledExecutorService scheduler) {
        this.gatewayClient = new GatewayWebSocketClient(config.getString("gateway.url", ""), config.getString("gateway.token", ""), logger, scheduler);
        gatewayClient.registerHandler("metrics.snapshot", payload -> CompletableFuture.supplyAsync(() -> {
            MetricsSnapshot snapshot = metrics.snapshot();
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("online_players", snapshot.onlinePlayers());
            data.put("max_players", snapshot.maxPlayers());
            data.put("version", snapshot.version());
            data.put("motd", snapshot.motd());
            data.put("favicon", snapshot.favicon());
            data.put("extras", snapshot.extras());
            return GatewayCommandResult.ok(data);
        }, mainThread));
    }

    public GatewayWebSocketClient getGatewayClient() {
        return gatewayClient;
    }

    public void start() {
        gatewayClient.connect();
    }

    public void shutdown() {
        gatewayClient.close();
    }
}
