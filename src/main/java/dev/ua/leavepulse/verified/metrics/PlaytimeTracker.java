package dev.ua.leavepulse.verified.metrics;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the time players have played since the plugin started, open sessions included.
 */
public final class PlaytimeTracker {

    private final Map<UUID, Long> sessionStarts = new ConcurrentHashMap<>();
    private final AtomicLong closedMillis = new AtomicLong();

    public void start(UUID playerId) {
        sessionStarts.put(playerId, System.currentTimeMillis());
    }

    public void stop(UUID playerId) {
        Long started = sessionStarts.remove(playerId);
        if (started != null) {
            closedMillis.addAndGet(System.currentTimeMillis() - started);
        }
    }

    public void appendExtras(Map<String, Object> extras) {
        long now = System.currentTimeMillis();
        long totalMillis = closedMillis.get();
        for (long started : sessionStarts.values()) {
            totalMillis += now - started;
        }
        extras.put("playtime_seconds", totalMillis / 1000L);
    }
}
