package dev.ua.leavepulse.verified.metrics;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

public final class MetricsExtras {

    private MetricsExtras() {
    }

    public static Map<String, Object> base(MetricsSnapshotKind kind) {
        Map<String, Object> extras = new LinkedHashMap<>();
        extras.put("snapshot_kind", kind.name().toLowerCase(Locale.ROOT));
        return extras;
    }

    public static void appendBStats(Map<String, Object> extras, BStatsSnapshot snapshot) {
        if (snapshot == null) {
            return;
        }
        extras.put("java_version", snapshot.javaVersion());
        extras.put("os_name", snapshot.osName());
        extras.put("os_arch", snapshot.osArch());
        extras.put("core_count", snapshot.coreCount());
    }

    public static void putIfValid(Map<String, Object> extras, String key, double value) {
        if (Double.isFinite(value)) {
            extras.put(key, value);
        }
    }

    public static void appendMaintenance(Map<String, Object> extras, BooleanSupplier enabled, Supplier<String> message) {
        boolean maintenance = enabled.getAsBoolean();
        extras.put("maintenance_enabled", maintenance);
        if (maintenance) {
            extras.put("maintenance_message", message.get());
        }
    }
}
