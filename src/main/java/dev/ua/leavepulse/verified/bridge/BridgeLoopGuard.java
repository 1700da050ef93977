package dev.ua.leavepulse.verified.bridge;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers the messages put into the game from Discord for 5 seconds, so that the chat event they raise is not
 * relayed back. Each mark suppresses one message.
 */
public final class BridgeLoopGuard {

    private static final long MARK_MILLIS = 5_000L;

    private final Map<String, Long> injectedUntil = new ConcurrentHashMap<>();

    public void markInjectedMessage(String text) {
        if (text == null || text.isBlank()) {
            return;
        }
        long now = System.currentTimeMillis();
        injectedUntil.values().removeIf(until -> until < now);
        injectedUntil.put(text.trim(), now + MARK_MILLIS);
    }

    public boolean shouldSuppress(UUID playerId, String text) {
        if (text == null) {
            return false;
        }
        Long until = injectedUntil.remove(text.trim());
        return until != null && until >= System.currentTimeMillis();
    }
}
