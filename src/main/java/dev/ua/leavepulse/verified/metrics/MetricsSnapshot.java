package dev.ua.leavepulse.verified.metrics;

import java.util.Map;

public record MetricsSnapshot(
    Integer onlinePlayers,
    Integer maxPlayers,
    String version,
    String motd,
    String favicon,
    Map<String, Object> extras
) {

    public static MetricsSnapshot empty() {
        return new MetricsSnapshot(null, null, "", "", "", Map.of());
    }
}
