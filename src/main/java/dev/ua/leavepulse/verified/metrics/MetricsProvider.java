package dev.ua.leavepulse.verified.metrics;

public interface MetricsProvider {
    MetricsSnapshot snapshot();

    MetricsSnapshot snapshot(MetricsSnapshotKind kind);
}
