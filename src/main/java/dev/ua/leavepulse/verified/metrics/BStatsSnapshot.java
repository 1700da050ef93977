package dev.ua.leavepulse.verified.metrics;

/**
 * The server facts that bStats reports.
 */
public record BStatsSnapshot(String javaVersion, String osName, String osArch, int coreCount) {

    public static BStatsSnapshot capture() {
        return new BStatsSnapshot(
            System.getProperty("java.version"),
            System.getProperty("os.name"),
            System.getProperty("os.arch"),
            Runtime.getRuntime().availableProcessors()
        );
    }
}
