// Stand-in for the Bukkit API's player: an operator has every permission; a kick goes out as "[kick <name>] <text>".
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private final Consumer<Player> onKick;
    private volatile boolean online = true;
    private volatile boolean op;

    public Player(String name, UUID uniqueId, InetSocketAddress address, Consumer<String> output, Consumer<Player> onKick) {
        super(name, output);
        this.uniqueId = uniqueId;
        this.address = address;
        this.onKick = onKick;
    }

    public UUID getUniqueId() { return uniqueId; }
    public InetSocketAddress getAddress() { return address; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public void setOp(boolean op) { this.op = op; }
    /**
     * Only op status counts here; Bukkit also grants permissions that default to true and honours
     * attachments.
     */
    public boolean hasPermission(String permission) { return op; }

    public void kick(Component reason) {
        output.accept("[kick " + name + "] " + PlainTextComponentSerializer.plainText().serialize(reason));
        onKick.accept(this);
    }
}
