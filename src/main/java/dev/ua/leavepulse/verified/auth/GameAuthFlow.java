package dev.ua.leavepulse.verified.auth;

import dev.ua.leavepulse.verified.identity.FloodgateSupport;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public final class GameAuthFlow {

    private static final Set<String> ALLOWED_COMMANDS = Set.of("login", "register", "changepin");
    private static final String PERMISSION_BYPASS = "leavepulse.auth.bypass";
    
    // Localization keys
    private static final String LOGIN_PROMPT_KEY = "leavepulse.command.auth.rich.login_prompt";
    private static final String REGISTER_PROMPT_KEY = "leavepulse.command.auth.rich.register_prompt";
    private static final String TIMEOUT_KICK_KEY = "leavepulse.command.auth.timeout_kick";

    private GameAuthFlow() {
    }

    /**
     * Checks if the player should be restricted based on auth status.
     */
    public static boolean shouldRestrict(boolean authEnabled, boolean authenticated, boolean hasBypass) {
        return authEnabled && !authenticated && !hasBypass;
    }

    /**
     * Resolves the UUID type of a player.
     * mojang = online-mode
     * offline = offline-mode
     * bedrock = Floodgate
     */
    public static String resolveUuidType(UUID playerId) {
        if (playerId == null) {
            return "unknown";
        }
        if (FloodgateSupport.isBedrockPlayer(playerId)) {
            return "bedrock";
        }
        // Check if it's a v3 UUID (offline mode) or v4 (online mode)
        // The version is the 13th hex digit of the UUID
        char versionNibble = playerId.toString().replace("-", "").charAt(12);
        if (versionNibble == '4') {
            return "mojang";
        }
        if (versionNibble == '3') {
            return "offline";
        }
        return "unknown";
    }

    /**
     * Determines the pending auth state based on check result.
     */
    public static GameAuthState pendingState(GameAuthCheckResult result) {
        return switch (result) {
            case LOGIN_REQUIRED -> GameAuthState.AWAITING_LOGIN;
            case REGISTER_REQUIRED -> GameAuthState.AWAITING_REGISTER;
            case NOT_REQUIRED -> null;
        };
    }

    /**
     * Returns the localization key for the initial prompt based on check result.
     */
    public static String promptKey(GameAuthCheckResult result) {
        return switch (result) {
            case LOGIN_REQUIRED -> LOGIN_PROMPT_KEY;
            case REGISTER_REQUIRED -> REGISTER_PROMPT_KEY;
            case NOT_REQUIRED -> null;
        };
    }

    /**
     * Returns the localization key for reminder messages based on pending state.
     */
    public static String reminderKey(GameAuthState state) {
        return state == GameAuthState.AWAITING_REGISTER ? REGISTER_PROMPT_KEY : LOGIN_PROMPT_KEY;
    }

    /**
     * Returns the localization key for timeout kick message.
     */
    public static String timeoutKickKey() {
        return TIMEOUT_KICK_KEY;
    }

    /**
     * Returns the set of allowed commands during auth.
     */
    public static Set<String> allowedCommands() {
        return ALLOWED_COMMANDS;
    }

    /**
     * Returns the permission required to bypass auth.
     */
    public static String permissionBypass() {
        return PERMISSION_BYPASS;
    }

    /**
     * Checks if a command is allowed during auth.
     */
    public static boolean isAllowedCommand(String input) {
        String root = commandRoot(input);
        return root != null && ALLOWED_COMMANDS.contains(root);
    }

    /**
     * Extracts the command root from input string.
     */
    public static String commandRoot(String input) {
        if (input == null) {
            return null;
        }
        String normalized = input.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }
        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        if (normalized.isEmpty()) {
            return null;
        }
        int separator = normalized.indexOf(' ');
        return separator >= 0 ? normalized.substring(0, separator) : normalized;
    }
}
