package dev.ua.leavepulse.verified.bridge;

import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * A Discord message for the game, from the payload of the gateway's bridge.discord_chat command. A message with
 * no text renders to nothing.
 */
public record DiscordBridgeChatMessage(String author, String message) {

    public static DiscordBridgeChatMessage fromPayload(Map<String, Object> payload) {
        Object author = payload.get("author");
        Object message = payload.get("message");
        return new DiscordBridgeChatMessage(author == null ? "" : String.valueOf(author), message == null ? "" : String.valueOf(message));
    }

    public String renderTemplate(String format) {
        if (format == null || format.isBlank() || message.isBlank()) {
            return "";
        }
        return format.replace("{author}", author).replace("{message}", message);
    }

    public Component toComponent() {
        return message.isBlank() ? Component.empty() : Component.text(author + ": " + message);
    }
}
