/*
 * Looks up the ViaVersion plug-in and, only if it is enabled, walks Via.getAPI, getServerVersion,
 * the lowest and highest supported protocol versions and each one's getName, with every step going
 * through call. The two names become a MinecraftVersionInfo whose source is "viaversion".
 */
package dev.ua.leavepulse.verified.version;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * The client versions that ViaVersion lets join, read through its API by name, so that a missing or changed API
 * gives Optional.empty().
 */
public final class ViaVersionSupport {

    private ViaVersionSupport() {
    }

    public static Optional<MinecraftVersionInfo> detectSupportedRange() {
        Plugin via = Bukkit.getPluginManager().getPlugin("ViaVersion");
        if (via == null || !via.isEnabled()) {
            return Optional.empty();
        }
        try {
            // Classes are resolved through the loader that loaded ViaVersion's plugin class, so
            // each name is looked up as ViaVersion itself sees it.
            ClassLoader loader = via.getClass().getClassLoader();
            // A null target makes invoke treat getAPI as a static method.
            Object api = call(loader, "Via", "getAPI", null);
            Object server = call(loader, "ViaAPI", "getServerVersion", api);
            Object lowest = call(loader, "protocol.version.ServerProtocolVersion", "lowestSupportedProtocolVersion", server);
            Object highest = call(loader, "protocol.version.ServerProtocolVersion", "highestSupportedProtocolVersion", server);
            // String.valueOf turns a null name into the text "null" instead of throwing.
            String min = String.valueOf(call(loader, "protocol.version.ProtocolVersion", "getName", lowest));
            String max = String.valueOf(call(loader, "protocol.version.ProtocolVersion", "getName", highest));
            return Optional.of(new MinecraftVersionInfo(min, max, "viaversion"));
        } catch (ReflectiveOperationException | RuntimeException error) {
            return Optional.empty();
        }
    }

    private static Object call(ClassLoader loader, String type, String method, Object target) throws ReflectiveOperationException {
        return Class.forName("com.viaversion.viaversion.api." + type, true, loader).getMethod(method).invoke(target);
    }
}
