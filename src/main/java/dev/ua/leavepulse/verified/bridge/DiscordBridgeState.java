package dev.ua.leavepulse.verified.bridge;

import dev.ua.leavepulse.verified.config.VerifiedConfig;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config's bridge section, with the loop guard and the echo rule.
 */
public final class DiscordBridgeState {

    private static final long ECHO_WINDOW_MILLIS = 2_000L;

    private final String adapter;
    private final boolean mcToDiscord;
    private final boolean discordToMc;
    private final List<String> relayChannels;
    private final String targetChannel;
    private final String plainFormat;
    private final BridgeLoopGuard loopGuard = new BridgeLoopGuard();
    private final Map<String, Long> recentMessages = new ConcurrentHashMap<>();

    public DiscordBridgeState(VerifiedConfig config) {
        this.adapter = config.getString("bridge.adapter", "none").trim();
        this.mcToDiscord = config.getBoolean("bridge.mc_to_discord", true);
        this.discordToMc = config.getBoolean("bridge.discord_to_mc", true);
        this.relayChannels = config.getStringList("bridge.relay_channels").stream().map(name -> name.trim().toLowerCase(Locale.ROOT)).toList();
        this.targetChannel = config.getString("bridge.discord_to_mc_target_channel", "global");
        this.plainFormat = config.getString("bridge.discord_to_mc_plain_format", "[Discord] {author}: {message}");
    }

    public boolean isChatControlAdapter() {
        return adapter.equalsIgnoreCase("chatcontrol");
    }

    public boolean isCarbonChatAdapter() {
        return adapter.equalsIgnoreCase("carbonchat");
    }

    public boolean shouldUseNativeMcToDiscordRelay() {
        return mcToDiscord && (isChatControlAdapter() || isCarbonChatAdapter());
    }

    public boolean shouldUseNativeDiscordToMcDelivery() {
        return discordToMc && (isChatControlAdapter() || isCarbonChatAdapter());
    }

    // An empty relay list relays every channel; a blank name is no channel.
    public boolean shouldRelayNativeChannel(String channelName) {
        if (channelName == null || channelName.isBlank()) {
            return false;
        }
        return relayChannels.isEmpty() || relayChannels.contains(channelName.trim().toLowerCase(Locale.ROOT));
    }

    public String discordToMcTargetChannel() {
        return targetChannel;
    }

    public String discordToMcPlainFormat() {
        return plainFormat;
    }

    public BridgeLoopGuard loopGuard() {
        return loopGuard;
    }

    // True when the same player sent the same text within the last 2 seconds. Every call is remembered.
    public boolean shouldSuppressMcToDiscordEcho(String playerId, String message) {
        long now = System.currentTimeMillis();
        recentMessages.values().removeIf(sentAt -> now - sentAt > ECHO_WINDOW_MILLIS);
        return recentMessages.put(playerId + "\n" + message, now) != null;
    }
}
