/*
 * Works out the Minecraft version info for a Bukkit server by trying sources in order and
 * returning the first non-empty result. The order is ViaVersion's supported range, a reflective
 * getMinecraftVersion tagged "paper", getBukkitVersion tagged "bukkit", then getVersion tagged
 * "server".
 */
package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.version.MinecraftVersionInfo;
import dev.ua.leavepulse.verified.version.MinecraftVersionSupport;
import dev.ua.leavepulse.verified.version.ViaVersionSupport;
import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import org.bukkit.Server;

public final class BukkitVersionResolver {
    public MinecraftVersionInfo resolve(Server server) {
        if (server == null) {
            return MinecraftVersionInfo.empty();
        }
        // ViaVersion comes first, so when it reports a range the server's own version strings are
        // never parsed.
        MinecraftVersionInfo via = ViaVersionSupport.detectSupportedRange()
                .orElse(MinecraftVersionInfo.empty());
        if (!via.isEmpty()) {
            return via;
        }

        // Looked up reflectively because not every Server implementation has this method. An
        // absent method or a non-String result skips this step.
        Object minecraftVersion = ReflectiveAccess.publicMethod(server.getClass(), "getMinecraftVersion")
                .flatMap(method -> ReflectiveAccess.invoke(method, server))
                .orElse(null);
        if (minecraftVersion instanceof String value) {
            MinecraftVersionInfo detected = MinecraftVersionSupport.parseLoose(value, "paper");
            if (!detected.isEmpty()) {
                return detected;
            }
        }

        MinecraftVersionInfo detected = MinecraftVersionSupport.parseLoose(server.getBukkitVersion(), "bukkit");
        if (!detected.isEmpty()) {
            return detected;
        }
        // The last resort is returned as is, even when it is empty.
        return MinecraftVersionSupport.parseLoose(server.getVersion(), "server");
    }
}
