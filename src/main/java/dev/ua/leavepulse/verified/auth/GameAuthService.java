/*
 * Tracks which players have passed the game PIN check and drives that check through requests to
 * the gateway client. checkAuth decides at join whether a player needs nothing, a login or a
 * registration. startAuthTimeout arms a per-player kick timer that reports to the listener. login
 * and register mark the player authenticated and cancel that timer. The authenticated set, the
 * timer map and the pending-state map are all keyed by player UUID and are read from callback and
 * scheduler threads, so each is a concurrent collection. onPlayerQuit and shutdown clear all
 * three.
 */
package dev.ua.leavepulse.verified.auth;

import dev.ua.leavepulse.verified.commands.GameAuthCommandService;
import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.gateway.GatewayWebSocketClient;
import dev.ua.theroer.magicutils.logger.LoggerCore;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Handles game authentication flow.
 */
public final class GameAuthService implements GameAuthCommandService {

    /**
     * Passed to every gateway request as its timeout in milliseconds; 10_000 is ten seconds.
     */
    private static final long DEFAULT_REQUEST_TIMEOUT_MS = 10_000L;

    private final LoggerCore logger;
    private final GatewayWebSocketClient gatewayClient;
    private final VerifiedConfig config;
    private final ScheduledExecutorService scheduler;
    
    /**
     * Filled by checkAuth when no auth is needed or the check fails, and by a successful login or
     * register; emptied per player on quit and fully on shutdown.
     */
    private final Set<UUID> authenticatedPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Holds at most one scheduled kick per player; the task removes its own entry when it runs,
     * and cancelTimeout removes and cancels it earlier.
     */
    private final ConcurrentHashMap<UUID, ScheduledFuture<?>> pendingTimeouts = new ConcurrentHashMap<>();
    /**
     * Only written by setPendingState and read by getPendingState; this class does not interpret
     * the stored state.
     */
    private final ConcurrentHashMap<UUID, GameAuthState> pendingStates = new ConcurrentHashMap<>();

    /**
     * Volatile so the scheduler thread running a timeout sees the listener most recently set.
     */
    private volatile GameAuthListener listener;

    public GameAuthService(
        LoggerCore logger,
        GatewayWebSocketClient gatewayClient,
        VerifiedConfig config,
        ScheduledExecutorService scheduler
    ) {
        this.logger = logger;
        this.gatewayClient = gatewayClient;
        this.config = config;
        this.scheduler = scheduler;
    }

    public void setListener(GameAuthListener listener) {
        this.listener = listener;
    }

    /**
     * A null config or a missing game-auth section counts as disabled.
     */
    public boolean isEnabled() {
        return config != null 
            && config.getGameAuth() != null 
            && config.getGameAuth().isEnabled();
    }

    public boolean isAuthenticated(UUID playerId) {
        return authenticatedPlayers.contains(playerId);
    }

    /**
     * When disabled, the result is NOT_REQUIRED without adding the player to the authenticated
     * set. Otherwise, for example, a response {needs_auth: true, has_pin: false} gives
     * REGISTER_REQUIRED, and {needs_auth: true, has_pin: true, trusted: true} gives NOT_REQUIRED
     * because trusted wins over the PIN.
     */
    public CompletableFuture<GameAuthCheckResult> checkAuth(UUID playerId, String playerName, String uuidType, String ipAddress) {
        if (!isEnabled() || gatewayClient == null) {
            return CompletableFuture.completedFuture(GameAuthCheckResult.NOT_REQUIRED);
        }

        // Map.of rejects null values, hence the substitutes for uuidType and ipAddress; playerId
        // must not be null, and its dashless form is 32 hex digits.
        Map<String, Object> payload = Map.of(
            "minecraft_uuid", playerId.toString().replace("-", ""),
            "uuid_type", uuidType != null ? uuidType : "unknown",
            "ip_address", ipAddress != null ? ipAddress : ""
        );

        return gatewayClient.sendRequest("auth.check", payload, DEFAULT_REQUEST_TIMEOUT_MS)
            .thenApply(response -> {
                // Boolean.TRUE.equals treats a missing key, null or a non-Boolean value as false.
                boolean needsAuth = Boolean.TRUE.equals(response.get("needs_auth"));
                boolean hasPin = Boolean.TRUE.equals(response.get("has_pin"));
                boolean trusted = Boolean.TRUE.equals(response.get("trusted"));

                if (!needsAuth || trusted) {
                    authenticatedPlayers.add(playerId);
                    return GameAuthCheckResult.NOT_REQUIRED;
                }

                if (hasPin) {
                    return GameAuthCheckResult.LOGIN_REQUIRED;
                }

                return GameAuthCheckResult.REGISTER_REQUIRED;
            })
            .exceptionally(error -> {
                logger.warn("Game auth check failed for " + playerName + ": " + error.getMessage());
                // On error, allow player through
                authenticatedPlayers.add(playerId);
                return GameAuthCheckResult.NOT_REQUIRED;
            });
    }

    public void startAuthTimeout(UUID playerId) {
        // Assumes config and its game-auth section are non-null, unlike isEnabled.
        int timeoutSeconds = config.getGameAuth().getKickOnTimeoutSeconds();
        // Zero or a negative value turns the kick off entirely.
        if (timeoutSeconds <= 0) {
            return;
        }

        ScheduledFuture<?> future = scheduler.schedule(() -> {
            // Authentication is checked again when the timer fires, so a player who logged in just
            // before is not reported.
            if (!isAuthenticated(playerId)) {
                GameAuthListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onAuthTimeout(playerId);
                }
            }
            pendingTimeouts.remove(playerId);
        }, timeoutSeconds, TimeUnit.SECONDS);

        pendingTimeouts.put(playerId, future);
    }

    @Override
    public CompletableFuture<GameAuthResult> login(UUID playerId, String pin, String ipAddress) {
        if (!isEnabled() || gatewayClient == null) {
            return CompletableFuture.completedFuture(GameAuthResult.error("not_configured", "Game auth not enabled"));
        }

        Map<String, Object> payload = Map.of(
            "minecraft_uuid", playerId.toString().replace("-", ""),
            "pin", pin,
            "ip_address", ipAddress != null ? ipAddress : ""
        );

        // On ok, the player is added before the timer is cancelled, so a timer firing in between
        // still sees the player as authenticated.
        return gatewayClient.sendRequest("auth.login", payload, DEFAULT_REQUEST_TIMEOUT_MS)
            .thenApply(response -> {
                boolean ok = Boolean.TRUE.equals(response.get("ok"));
                if (ok) {
                    authenticatedPlayers.add(playerId);
                    cancelTimeout(playerId);
                    return GameAuthResult.success();
                }

                // Pattern-matching instanceof falls back to "unknown" when the code is missing or
                // not a String.
                String errorCode = response.get("error_code") instanceof String codeText ? codeText : "unknown";
                String errorMessage = response.get("error_message") instanceof String messageText ? messageText : "Login failed";
                return GameAuthResult.error(errorCode, errorMessage);
            });
    }

    @Override
    public CompletableFuture<GameAuthResult> register(UUID playerId, String pin, String ipAddress) {
        if (!isEnabled() || gatewayClient == null) {
            return CompletableFuture.completedFuture(GameAuthResult.error("not_configured", "Game auth not enabled"));
        }

        Map<String, Object> payload = Map.of(
            "minecraft_uuid", playerId.toString().replace("-", ""),
            "pin", pin,
            "ip_address", ipAddress != null ? ipAddress : ""
        );

        // Same flow as login; only the request name and the fallback message differ.
        return gatewayClient.sendRequest("auth.register", payload, DEFAULT_REQUEST_TIMEOUT_MS)
            .thenApply(response -> {
                boolean ok = Boolean.TRUE.equals(response.get("ok"));
                if (ok) {
                    authenticatedPlayers.add(playerId);
                    cancelTimeout(playerId);
                    return GameAuthResult.success();
                }

                String errorCode = response.get("error_code") instanceof String codeText ? codeText : "unknown";
                String errorMessage = response.get("error_message") instanceof String messageText ? messageText : "Registration failed";
                return GameAuthResult.error(errorCode, errorMessage);
            });
    }

    @Override
    public CompletableFuture<GameAuthResult> changePin(UUID playerId, String oldPin, String newPin) {
        if (!isEnabled() || gatewayClient == null) {
            return CompletableFuture.completedFuture(GameAuthResult.error("not_configured", "Game auth not enabled"));
        }

        Map<String, Object> payload = Map.of(
            "minecraft_uuid", playerId.toString().replace("-", ""),
            "old_pin", oldPin,
            "new_pin", newPin
        );

        // A PIN change leaves the authenticated set and any timer untouched.
        return gatewayClient.sendRequest("auth.change_pin", payload, DEFAULT_REQUEST_TIMEOUT_MS)
            .thenApply(response -> {
                boolean ok = Boolean.TRUE.equals(response.get("ok"));
                if (ok) {
                    return GameAuthResult.success();
                }

                String errorCode = response.get("error_code") instanceof String codeText ? codeText : "unknown";
                String errorMessage = response.get("error_message") instanceof String messageText ? messageText : "PIN change failed";
                return GameAuthResult.error(errorCode, errorMessage);
            });
    }

    /**
     * Clears all per-player state, so a rejoining player starts the check from scratch.
     */
    public void onPlayerQuit(UUID playerId) {
        authenticatedPlayers.remove(playerId);
        cancelTimeout(playerId);
        pendingStates.remove(playerId);
    }

    public void setPendingState(UUID playerId, GameAuthState state) {
        pendingStates.put(playerId, state);
    }

    public GameAuthState getPendingState(UUID playerId) {
        return pendingStates.get(playerId);
    }

    public void shutdown() {
        authenticatedPlayers.clear();
        // cancel(false) lets a timeout task that is already running finish.
        pendingTimeouts.values().forEach(f -> f.cancel(false));
        pendingTimeouts.clear();
        pendingStates.clear();
    }

    private void cancelTimeout(UUID playerId) {
        ScheduledFuture<?> future = pendingTimeouts.remove(playerId);
        if (future != null) {
            future.cancel(false);
        }
    }
}
