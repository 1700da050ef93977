package dev.ua.leavepulse.verified.metrics;

public enum MetricsSnapshotKind {
    FULL
}
