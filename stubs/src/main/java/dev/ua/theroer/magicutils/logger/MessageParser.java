// Stand-in for the magicutils library's message parser: MiniMessage text to a component.
package dev.ua.theroer.magicutils.logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

public final class MessageParser {
    private MessageParser() {
    }

    public static Component parseSmart(String text) { return MiniMessage.miniMessage().deserialize(text); }
}
