/*
 * Relays chat both ways between Discord and either the ChatControl or CarbonChat plugin, reaching
 * both only through reflection and their own class loaders, so neither is linked at compile time.
 * start hooks whichever plugin is present and enabled: a monitor-priority Bukkit listener for
 * ChatControl, or a proxied event subscriber for CarbonChat. Their handlers filter by bridge
 * state, sender, channel and the loop guard, then publishBridgeChat sends a one-way "bridge.chat"
 * request through the service's gateway client. deliverDiscordMessage goes the other way,
 * rendering a Discord message and injecting it into the configured target channel of the active
 * adapter. close only undoes the hooks held in the two handle fields, so calling start again
 * without close replaces those handles while earlier hooks stay registered.
 */
package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.LeavePulseService;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeChatMessage;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.gateway.GatewayCommandResult;
import dev.ua.theroer.magicutils.logger.LoggerCore;
import dev.ua.theroer.magicutils.logger.MessageParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.key.InvalidKeyException;
import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitNativeChatBridge implements AutoCloseable {
    /**
     * Flattens Adventure components to plain text. It is used for incoming CarbonChat messages and
     * for the fallback Discord render, so formatting never reaches the loop guard or the gateway
     * payload.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final JavaPlugin plugin;
    private final LeavePulseService service;
    private final DiscordBridgeState bridgeState;
    private final LoggerCore logger;

    /**
     * Set only after the ChatControl hook succeeds. Null means close has nothing to unregister.
     */
    private Listener chatControlListener;
    /**
     * Whatever CarbonChat's subscribe call returned, held as Object because its type is known only
     * reflectively. close disposes it reflectively.
     */
    private Object carbonSubscription;

    public BukkitNativeChatBridge(JavaPlugin plugin,
                                  LeavePulseService service,
                                  DiscordBridgeState bridgeState,
                                  LoggerCore logger) {
        this.plugin = plugin;
        this.service = service;
        this.bridgeState = bridgeState;
        this.logger = logger;
    }

    /**
     * Reflection failures in each hook are logged rather than thrown, so a failed ChatControl hook
     * still lets the CarbonChat attempt run.
     */
    public void start() {
        hookChatControl();
        hookCarbonChat();
    }

    @Override
    public void close() {
        if (chatControlListener != null) {
            HandlerList.unregisterAll(chatControlListener);
            chatControlListener = null;
        }
        if (carbonSubscription != null) {
            try {
                // dispose is found on the runtime class of the returned subscription. Reflective
                // failures are swallowed, and the finally block clears the field either way, so a
                // second close does nothing.
                carbonSubscription.getClass().getMethod("dispose").invoke(carbonSubscription);
            } catch (ReflectiveOperationException ignored) {
            } finally {
                carbonSubscription = null;
            }
        }
    }

    /**
     * Returns unsupported when the message or bridge state is null or native delivery is off.
     * ChatControl is checked before CarbonChat, so if the state reports both adapters, ChatControl
     * gets the message.
     */
    public GatewayCommandResult deliverDiscordMessage(DiscordBridgeChatMessage chat) {
        if (chat == null || bridgeState == null || !bridgeState.shouldUseNativeDiscordToMcDelivery()) {
            return GatewayCommandResult.unsupported("native bridge inactive");
        }
        if (bridgeState.isChatControlAdapter()) {
            return deliverToChatControl(chat);
        }
        if (bridgeState.isCarbonChatAdapter()) {
            return deliverToCarbonChat(chat);
        }
        return GatewayCommandResult.unsupported("unsupported native adapter");
    }

    private void hookChatControl() {
        // The plugin is looked up by name only when start runs. If ChatControl is missing or
        // disabled at that moment, no listener is registered and nothing is logged.
        Plugin chatControl = Bukkit.getPluginManager().getPlugin("ChatControl");
        if (chatControl == null || !chatControl.isEnabled()) {
            return;
        }
        try {
            // Loaded through ChatControl's own class loader without initializing the class. A
            // missing class lands in the catch and only logs a warning.
            Class<? extends Event> eventClass = (Class<? extends Event>) Class.forName(
                    "org.mineacademy.chatcontrol.api.ChannelPostChatEvent",
                    false,
                    chatControl.getClass().getClassLoader()
            );
            // The empty listener exists only as the handle that registerEvent requires and that
            // HandlerList.unregisterAll later removes.
            Listener listener = new Listener() {
            };
            EventExecutor executor = (ignored, event) -> handleChatControlPostChat(event);
            // MONITOR priority with ignoreCancelled set to true means the handler runs after other
            // listeners and only for events that none of them cancelled.
            Bukkit.getPluginManager().registerEvent(eventClass, listener, EventPriority.MONITOR, executor, plugin, true);
            this.chatControlListener = listener;
            logInfo("Bridge: ChatControl native integration ready.");
        } catch (ReflectiveOperationException error) {
            logWarn("Bridge: failed to hook ChatControl native integration: " + error.getMessage());
        }
    }

    private void hookCarbonChat() {
        Plugin carbon = Bukkit.getPluginManager().getPlugin("CarbonChat");
        if (carbon == null || !carbon.isEnabled()) {
            return;
        }
        try {
            ClassLoader loader = carbon.getClass().getClassLoader();
            Class<?> providerClass = Class.forName("net.draycia.carbon.api.CarbonChatProvider", false, loader);
            // carbonChat is static, hence the null receiver. A null result means CarbonChat has no
            // instance yet, and the hook is skipped without a log line.
            Object carbonChat = providerClass.getMethod("carbonChat").invoke(null);
            if (carbonChat == null) {
                return;
            }
            Object eventHandler = carbonChat.getClass().getMethod("eventHandler").invoke(carbonChat);
            Class<?> eventClass = Class.forName("net.draycia.carbon.api.event.events.CarbonChatEvent", false, loader);
            Class<?> subscriberClass = Class.forName("net.draycia.carbon.api.event.CarbonEventSubscriber", false, loader);
            // The dynamic proxy implements CarbonChat's subscriber interface in that interface's
            // class loader. Only a call named "on" with exactly one argument reaches
            // handleCarbonChatEvent; any other call returns null.
            Object subscriber = Proxy.newProxyInstance(
                    subscriberClass.getClassLoader(),
                    new Class[]{subscriberClass},
                    (proxy, method, args) -> {
                        if (!"on".equals(method.getName()) || args == null || args.length != 1) {
                            return null;
                        }
                        handleCarbonChatEvent(args[0]);
                        return null;
                    }
            );
            // subscribe is resolved with exact parameter types (Class, subscriber interface). Its
            // result is kept so close can dispose the subscription.
            this.carbonSubscription = eventHandler.getClass().getMethod("subscribe", Class.class, subscriberClass)
                    .invoke(eventHandler, eventClass, subscriber);
            logInfo("Bridge: CarbonChat native integration ready.");
        } catch (ReflectiveOperationException error) {
            logWarn("Bridge: failed to hook CarbonChat native integration: " + error.getMessage());
        }
    }

    /**
     * Runs for every ChatControl post-chat event. It returns early unless a gateway client exists,
     * MC-to-Discord relay is on and ChatControl is the active adapter, so it does almost nothing
     * while the bridge is idle.
     */
    private void handleChatControlPostChat(Object event) {
        if (event == null
                || service == null
                || service.getGatewayClient() == null
                || bridgeState == null
                || !bridgeState.shouldUseNativeMcToDiscordRelay()
                || !bridgeState.isChatControlAdapter()) {
            return;
        }
        try {
            Object sender = event.getClass().getMethod("getSender").invoke(event);
            // Senders that are not players, such as the console, and players who are no longer
            // online are dropped.
            if (!(sender instanceof Player player) || !player.isOnline()) {
                return;
            }
            Object channel = event.getClass().getMethod("getChannel").invoke(event);
            // A null channel yields an empty name. That name is still passed to
            // shouldRelayNativeChannel, which decides.
            String channelName = stringValue(channel == null ? null : channel.getClass().getMethod("getName").invoke(channel));
            if (!bridgeState.shouldRelayNativeChannel(channelName)) {
                return;
            }
            String message = stringValue(event.getClass().getMethod("getMessage").invoke(event)).trim();
            if (message.isBlank()) {
                return;
            }
            // There are two suppression checks. The loop guard catches text this class injected
            // from Discord. shouldSuppressMcToDiscordEcho is asked with the player UUID string and
            // the trimmed message.
            if (bridgeState.loopGuard().shouldSuppress(player.getUniqueId(), message)
                    || bridgeState.shouldSuppressMcToDiscordEcho(player.getUniqueId().toString(), message)) {
                return;
            }
            publishBridgeChat(player.getUniqueId(), player.getName(), message, channelName, "chatcontrol");
        } catch (ReflectiveOperationException error) {
            logWarn("Bridge: failed to relay ChatControl chat: " + error.getMessage());
        }
    }

    /**
     * Follows the same flow as the ChatControl handler. CarbonChat instead exposes accessor-style
     * methods (sender, uuid, username, chatChannel, message), and the message arrives as an
     * Adventure Component.
     */
    private void handleCarbonChatEvent(Object event) {
        if (event == null
                || service == null
                || service.getGatewayClient() == null
                || bridgeState == null
                || !bridgeState.shouldUseNativeMcToDiscordRelay()
                || !bridgeState.isCarbonChatAdapter()) {
            return;
        }
        try {
            Object sender = event.getClass().getMethod("sender").invoke(event);
            // The console sender is recognised by a runtime class-name suffix, because its type is
            // not linked here.
            if (sender == null || sender.getClass().getName().endsWith("ConsoleCarbonPlayer")) {
                return;
            }
            // A uuid result that is not a UUID leaves playerId null. That event is then dropped,
            // as is one whose username is blank.
            UUID playerId = sender.getClass().getMethod("uuid").invoke(sender) instanceof UUID uuid ? uuid : null;
            String playerName = stringValue(sender.getClass().getMethod("username").invoke(sender)).trim();
            if (playerId == null || playerName.isBlank()) {
                return;
            }
            Object channel = event.getClass().getMethod("chatChannel").invoke(event);
            if (!matchesCarbonRelayChannel(channel)) {
                return;
            }
            Object messageValue = event.getClass().getMethod("message").invoke(event);
            if (!(messageValue instanceof Component component)) {
                return;
            }
            // Serialized to plain text so that colours and formatting are stripped before the
            // blank check, the suppression checks and publishing.
            String message = PLAIN.serialize(component).trim();
            if (message.isBlank()) {
                return;
            }
            if (bridgeState.loopGuard().shouldSuppress(playerId, message)
                    || bridgeState.shouldSuppressMcToDiscordEcho(playerId.toString(), message)) {
                return;
            }
            // The channel is reported through describeCarbonChannel, which prefers a namespaced
            // key such as "carbon:global" over a bare name.
            publishBridgeChat(playerId, playerName, message, describeCarbonChannel(channel), "carbonchat");
        } catch (ReflectiveOperationException error) {
            logWarn("Bridge: failed to relay CarbonChat chat: " + error.getMessage());
        }
    }

    /**
     * The steps run in this order: configured target channel, rendered text, plugin availability,
     * reflective API. Blank rendered text returns ok with status "ignored_empty" rather than an
     * error.
     */
    private GatewayCommandResult deliverToChatControl(DiscordBridgeChatMessage chat) {
        String targetChannel = bridgeState.discordToMcTargetChannel();
        if (targetChannel == null || targetChannel.isBlank()) {
            return GatewayCommandResult.error("discord_to_mc_target_channel is not configured");
        }
        String renderedMessage = renderNativeDiscordMessage(chat);
        if (renderedMessage.isBlank()) {
            return GatewayCommandResult.ok(Map.of("status", "ignored_empty"));
        }
        Plugin chatControl = Bukkit.getPluginManager().getPlugin("ChatControl");
        if (chatControl == null || !chatControl.isEnabled()) {
            return GatewayCommandResult.error("ChatControl is not available");
        }
        try {
            Class<?> channelClass = Class.forName(
                    "org.mineacademy.chatcontrol.model.Channel",
                    false,
                    chatControl.getClass().getClassLoader()
            );
            // findChannel is static, hence the null receiver. A null result means no ChatControl
            // channel has that name.
            Object channel = channelClass.getMethod("findChannel", String.class).invoke(null, targetChannel);
            if (channel == null) {
                return GatewayCommandResult.error("ChatControl target channel not found");
            }
            try {
                // The text is marked in the loop guard before sending. When ChatControl raises its
                // post-chat event for this injected message, the relay handler then suppresses it
                // instead of echoing it back to Discord.
                bridgeState.loopGuard().markInjectedMessage(renderedMessage);
                channelClass.getMethod("sendMessage", CommandSender.class, String.class)
                        .invoke(channel, Bukkit.getConsoleSender(), renderedMessage);
                return GatewayCommandResult.ok(Map.of("status", "sent_chatcontrol", "channel", targetChannel));
            } catch (InvocationTargetException apiError) {
                // The API call failed; fall back to the ChatControl console command.
                bridgeState.loopGuard().markInjectedMessage(renderedMessage);
                // Only an exception thrown inside sendMessage reaches this fallback. The text is
                // marked again and sent as the console command "ch send <channel> <text>".
                // commandArgument turns control characters into spaces so the text stays on one
                // command line, e.g. "hi\nthere" becomes "hi there".
                boolean dispatched = Bukkit.dispatchCommand(
                        Bukkit.getConsoleSender(),
                        "ch send " + targetChannel + " " + commandArgument(renderedMessage)
                );
                if (dispatched) {
                    return GatewayCommandResult.ok(Map.of("status", "sent_chatcontrol_command", "channel", targetChannel));
                }
                // Reached only when the command could not be dispatched. The API's underlying
                // cause is reported, or the wrapper itself if it has none.
                Throwable cause = apiError.getCause() == null ? apiError : apiError.getCause();
                return GatewayCommandResult.error("ChatControl delivery failed: " + cause.getMessage());
            }
        } catch (ReflectiveOperationException error) {
            // A missing class or method lands here, and in that case the console command is not
            // tried.
            return GatewayCommandResult.error("ChatControl integration unavailable: " + error.getMessage());
        }
    }

    /**
     * Unlike the ChatControl path, this one checks plugin availability before rendering. It also
     * has no console-command fallback.
     */
    private GatewayCommandResult deliverToCarbonChat(DiscordBridgeChatMessage chat) {
        String targetChannel = bridgeState.discordToMcTargetChannel();
        if (targetChannel == null || targetChannel.isBlank()) {
            return GatewayCommandResult.error("discord_to_mc_target_channel is not configured");
        }
        Plugin carbon = Bukkit.getPluginManager().getPlugin("CarbonChat");
        if (carbon == null || !carbon.isEnabled()) {
            return GatewayCommandResult.error("CarbonChat is not available");
        }
        String renderedMessage = renderNativeDiscordMessage(chat);
        if (renderedMessage.isBlank()) {
            return GatewayCommandResult.ok(Map.of("status", "ignored_empty"));
        }
        try {
            Object carbonChat = Class.forName("net.draycia.carbon.api.CarbonChatProvider", false, carbon.getClass().getClassLoader())
                    .getMethod("carbonChat")
                    .invoke(null);
            if (carbonChat == null) {
                return GatewayCommandResult.error("CarbonChat provider is not ready");
            }
            Object channel = resolveCarbonChannel(carbonChat, targetChannel);
            if (channel == null) {
                return GatewayCommandResult.error("CarbonChat target channel not found");
            }
            Class<?> chatChannelClass = Class.forName("net.draycia.carbon.api.channels.ChatChannel", false, carbon.getClass().getClassLoader());
            Class<?> channelUtilsClass = Class.forName("net.draycia.carbon.common.util.ChannelUtils", false, carbon.getClass().getClassLoader());
            // The rendered text is parsed into a Component, so markup in the template is applied.
            // The ChatControl path instead hands over the raw string.
            Component component = MessageParser.parseSmart(renderedMessage);
            bridgeState.loopGuard().markInjectedMessage(renderedMessage);
            // broadcastMessageToChannel is a static method on a CarbonChat common utility class,
            // hence the null receiver. An exception it throws is caught below as a delivery
            // failure.
            channelUtilsClass.getMethod("broadcastMessageToChannel", Component.class, chatChannelClass)
                    .invoke(null, component, channel);
            return GatewayCommandResult.ok(Map.of("status", "sent_carbonchat", "channel", targetChannel));
        } catch (ReflectiveOperationException error) {
            return GatewayCommandResult.error("CarbonChat delivery failed: " + error.getMessage());
        }
    }

    /**
     * An exact key lookup comes first. Key.key throws InvalidKeyException for invalid key text
     * such as "Global Chat". A key without a namespace gets Adventure's default, so "global"
     * looks up minecraft:global. When that lookup fails, every registered key is scanned, and
     * "global" then matches carbon:global through its key value.
     */
    private Object resolveCarbonChannel(Object carbonChat, String targetChannel) throws ReflectiveOperationException {
        Object channelRegistry = carbonChat.getClass().getMethod("channelRegistry").invoke(carbonChat);
        try {
            Key exactKey = Key.key(targetChannel);
            // Returning the registry's hit ends the search; a null result falls through to the
            // full scan below.
            Object channel = channelRegistry.getClass().getMethod("channel", Key.class).invoke(channelRegistry, exactKey);
            if (channel != null) {
                return channel;
            }
        } catch (IllegalArgumentException | InvalidKeyException ignored) {
        }

        // A result that is not Iterable means no channel can be found, and null is returned.
        Object keysValue = channelRegistry.getClass().getMethod("keys").invoke(channelRegistry);
        if (!(keysValue instanceof Iterable<?> keys)) {
            return null;
        }
        // channelOrThrow is safe to call here because every key it receives comes from the
        // registry's own key list.
        Method channelOrThrow = channelRegistry.getClass().getMethod("channelOrThrow", Key.class);
        for (Object rawKey : keys) {
            if (!(rawKey instanceof Key key)) {
                continue;
            }
            // The first key, in the registry's iteration order, whose channel matches wins.
            Object channel = channelOrThrow.invoke(channelRegistry, key);
            if (matchesCarbonChannel(channel, targetChannel, key)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * A channel relays if its described name, or any one of its candidate names, passes
     * shouldRelayNativeChannel. For example, a channel keyed carbon:global with command "g" is
     * checked as "carbon:global", then "global", then "g".
     */
    private boolean matchesCarbonRelayChannel(Object channel) throws ReflectiveOperationException {
        if (channel == null || bridgeState == null) {
            return false;
        }
        if (bridgeState.shouldRelayNativeChannel(describeCarbonChannel(channel))) {
            return true;
        }
        for (String candidate : carbonChannelCandidates(channel, null)) {
            if (bridgeState.shouldRelayNativeChannel(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The target is trimmed and lowercased, and the candidates are already lowercase, so "Global "
     * matches a channel whose key value is "global".
     */
    private boolean matchesCarbonChannel(Object channel, String targetChannel, Key key) throws ReflectiveOperationException {
        if (channel == null || targetChannel == null || targetChannel.isBlank()) {
            return false;
        }
        String normalizedTarget = targetChannel.trim().toLowerCase(Locale.ROOT);
        for (String candidate : carbonChannelCandidates(channel, key)) {
            if (normalizedTarget.equals(candidate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the lowercase, deduplicated names a channel answers to, in this order: full key, key
     * value, command name, aliases. A null key means the channel's own key() is read. Example: key
     * carbon:global, command "Global" and aliases ["g", "GLOBAL"] give ["carbon:global", "global",
     * "g"].
     */
    private List<String> carbonChannelCandidates(Object channel, Key key) throws ReflectiveOperationException {
        List<String> candidates = new ArrayList<>();
        if (key != null) {
            candidates.add(key.asString().toLowerCase(Locale.ROOT));
            candidates.add(key.value().toLowerCase(Locale.ROOT));
        } else {
            Object keyValue = channel.getClass().getMethod("key").invoke(channel);
            if (keyValue instanceof Key channelKey) {
                candidates.add(channelKey.asString().toLowerCase(Locale.ROOT));
                candidates.add(channelKey.value().toLowerCase(Locale.ROOT));
            }
        }
        String commandName = stringValue(channel.getClass().getMethod("commandName").invoke(channel)).toLowerCase(Locale.ROOT);
        if (!commandName.isBlank()) {
            candidates.add(commandName);
        }
        Object aliasesValue = channel.getClass().getMethod("commandAliases").invoke(channel);
        if (aliasesValue instanceof Collection<?> aliases) {
            for (Object alias : aliases) {
                String normalized = stringValue(alias).toLowerCase(Locale.ROOT);
                if (!normalized.isBlank()) {
                    candidates.add(normalized);
                }
            }
        }
        // The deduplication keeps first occurrences in order, so the full key, when present, stays
        // the first entry.
        List<String> unique = new ArrayList<>();
        for (String candidate : candidates) {
            if (candidate == null || candidate.isBlank() || unique.contains(candidate)) {
                continue;
            }
            unique.add(candidate);
        }
        return unique;
    }

    /**
     * Returns the first candidate containing a colon, which is the namespaced key. Failing that it
     * returns the first candidate, or an empty string when the channel has no usable names.
     */
    private String describeCarbonChannel(Object channel) throws ReflectiveOperationException {
        if (channel == null) {
            return "";
        }
        for (String candidate : carbonChannelCandidates(channel, null)) {
            if (candidate.contains(":")) {
                return candidate;
            }
        }
        List<String> candidates = carbonChannelCandidates(channel, null);
        return candidates.isEmpty() ? "" : candidates.get(0);
    }

    /**
     * Incomplete input is dropped silently. channel and adapter are added only when non-blank, and
     * the LinkedHashMap keeps the payload keys in insertion order.
     */
    private void publishBridgeChat(UUID playerId, String playerName, String message, String channelName, String adapter) {
        if (playerId == null || playerName == null || playerName.isBlank() || message == null || message.isBlank()) {
            return;
        }
        if (service == null || service.getGatewayClient() == null) {
            return;
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("player_id", playerId.toString());
        payload.put("player_name", playerName);
        payload.put("message", message);
        if (channelName != null && !channelName.isBlank()) {
            payload.put("channel", channelName);
        }
        if (adapter != null && !adapter.isBlank()) {
            payload.put("adapter", adapter);
        }
        // Fire-and-forget with a 2000 ms timeout argument. exceptionally swallows any failure, so
        // nothing surfaces to the chat event that triggered it.
        service.getGatewayClient().sendOneWayRequest("bridge.chat", payload, 2000L)
                .exceptionally(ignored -> null);
    }

    /**
     * The configured plain-format template is used first. If that renders blank, the message's own
     * Component is serialized to plain text instead. Both results are trimmed.
     */
    private String renderNativeDiscordMessage(DiscordBridgeChatMessage chat) {
        if (chat == null) {
            return "";
        }
        String rendered = chat.renderTemplate(bridgeState == null ? null : bridgeState.discordToMcPlainFormat()).trim();
        if (!rendered.isBlank()) {
            return rendered;
        }
        return PLAIN.serialize(chat.toComponent()).trim();
    }

    private void logInfo(String message) {
        if (logger != null && message != null && !message.isBlank()) {
            logger.info(message);
        }
    }

    private void logWarn(String message) {
        if (logger != null && message != null && !message.isBlank()) {
            logger.warn(message);
        }
    }

    /**
     * Null becomes an empty string and anything else its trimmed string form, so callers can use
     * isBlank or toLowerCase without a null check.
     */
    private static String stringValue(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    /**
     * Each control character becomes one space before trimming, keeping the command argument on a
     * single line.
     */
    private static String commandArgument(String value) {
        return value == null ? "" : value.replaceAll("\\p{Cntrl}", " ").trim();
    }
}
