/*
 * Builds server metrics snapshots from the live Bukkit server: online and maximum players, a
 * display version, the MOTD as plain text, an optional favicon, and an extras map. The extras are
 * filled in a fixed order: base entries for the snapshot kind, bStats data, version details,
 * software version and TPS, playtime, then maintenance. The suppliers are stored at construction,
 * with defaults for null ones, and are queried again on every snapshot, so changes to the settings
 * take effect without rebuilding the provider.
 */
package dev.ua.leavepulse.verified.bukkit;

import dev.ua.leavepulse.verified.metrics.BStatsSnapshot;
import dev.ua.leavepulse.verified.metrics.FaviconCache;
import dev.ua.leavepulse.verified.metrics.MetricsExtras;
import dev.ua.leavepulse.verified.metrics.MetricsProvider;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshot;
import dev.ua.leavepulse.verified.metrics.MetricsSnapshotKind;
import dev.ua.leavepulse.verified.metrics.PlaytimeTracker;
import dev.ua.leavepulse.verified.version.MinecraftVersionInfo;
import dev.ua.theroer.magicutils.reflect.ReflectiveAccess;

import java.nio.file.Paths;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;

public final class BukkitMetricsProvider implements MetricsProvider {

    /**
     * Turns the Adventure MOTD component into text with all formatting dropped.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private final JavaPlugin plugin;
    private final BooleanSupplier includeFavicon;
    private final FaviconCache faviconCache;
    private final PlaytimeTracker playtime;
    private final Supplier<BStatsSnapshot> bStatsSupplier;
    private final BukkitVersionResolver versionResolver;
    private final BooleanSupplier maintenanceEnabled;
    private final Supplier<String> maintenanceMessageSupplier;

    public BukkitMetricsProvider(
        JavaPlugin plugin,
        BooleanSupplier includeFavicon,
        PlaytimeTracker playtime,
        Supplier<BStatsSnapshot> bStatsSupplier,
        BooleanSupplier maintenanceEnabled,
        Supplier<String> maintenanceMessageSupplier
    ) {
        this.plugin = plugin;
        // A null supplier becomes a constant false, so snapshot can call getAsBoolean without a
        // null check.
        this.includeFavicon = includeFavicon != null ? includeFavicon : () -> false;
        // A relative path, resolved against the working directory of the server process.
        this.faviconCache = new FaviconCache(Paths.get("server-icon.png"));
        this.playtime = playtime;
        this.bStatsSupplier = bStatsSupplier;
        this.versionResolver = new BukkitVersionResolver();
        this.maintenanceEnabled = maintenanceEnabled != null ? maintenanceEnabled : () -> false;
        this.maintenanceMessageSupplier = maintenanceMessageSupplier != null ? maintenanceMessageSupplier : () -> "";
    }

    @Override
    public MetricsSnapshot snapshot() {
        return snapshot(MetricsSnapshotKind.FULL);
    }

    @Override
    public MetricsSnapshot snapshot(MetricsSnapshotKind kind) {
        if (plugin == null) {
            return MetricsSnapshot.empty();
        }

        Server server = plugin.getServer();
        // Boxed so a missing server yields null counts rather than zero.
        Integer online = server != null ? server.getOnlinePlayers().size() : null;
        Integer maxPlayers = server != null ? server.getMaxPlayers() : null;
        MinecraftVersionInfo versionInfo = versionResolver.resolve(server);
        String version = versionInfo.displayVersion();
        String motd = server != null ? PLAIN.serialize(server.motd()) : "";
        String favicon = "";
        // The flag is read on each call, so the favicon is loaded only while it is on.
        if (includeFavicon.getAsBoolean()) {
            favicon = faviconCache.load();
        }

        Map<String, Object> extras = MetricsExtras.base(kind);
        MetricsExtras.appendBStats(extras, bStatsSupplier != null ? bStatsSupplier.get() : null);
        if (server != null) {
            versionInfo.appendExtras(extras);
            extras.put("server_software_version", server.getVersion());
            // Server-specific extras are added only when a server is present.
            appendTps(extras, server);
        }
        if (playtime != null) {
            playtime.appendExtras(extras);
        }
        MetricsExtras.appendMaintenance(extras, maintenanceEnabled, maintenanceMessageSupplier);
        return new MetricsSnapshot(online, maxPlayers, version, motd, favicon, extras);
    }

    // getTPS is not part of the Bukkit API, so it is looked up reflectively
    private void appendTps(Map<String, Object> extras, Server server) {
        Object result = ReflectiveAccess.publicMethod(server.getClass(), "getTPS")
            .flatMap(method -> ReflectiveAccess.invoke(method, server))
            .orElse(null);
        // For example, a result of {19.8, 19.9, 20.0} fills tps_1m, tps_5m and tps_15m, and a
        // two-element array fills only the first two. A missing method, an empty array or a
        // non-double[] result adds nothing.
        if (result instanceof double[] values && values.length > 0) {
            MetricsExtras.putIfValid(extras, "tps_1m", values[0]);
            if (values.length > 1) {
                MetricsExtras.putIfValid(extras, "tps_5m", values[1]);
            }
            if (values.length > 2) {
                MetricsExtras.putIfValid(extras, "tps_15m", values[2]);
            }
        }
    }
}
