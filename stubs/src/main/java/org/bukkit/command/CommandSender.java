// Stand-in for the Bukkit API's command sender: what it receives goes out as "[to <name>] <plain text>".
package org.bukkit.command;

import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {
    protected final String name;
    protected final Consumer<String> output;

    public CommandSender(String name, Consumer<String> output) {
        this.name = name;
        this.output = output;
    }

    public String getName() { return name; }

    public void sendMessage(Component message) {
        output.accept("[to " + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }
}
