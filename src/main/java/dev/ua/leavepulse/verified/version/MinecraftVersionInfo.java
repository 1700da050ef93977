package dev.ua.leavepulse.verified.version;

import java.util.Map;

/**
 * The lowest and highest Minecraft versions the server accepts, and where they were read.
 */
public record MinecraftVersionInfo(String min, String max, String source) {

    public static MinecraftVersionInfo empty() {
        return new MinecraftVersionInfo("", "", "");
    }

    public boolean isEmpty() {
        return min == null || min.isBlank();
    }

    // "1.21.4" for one version, "1.20.1-1.21.4" for a range.
    public String displayVersion() {
        if (isEmpty()) {
            return "";
        }
        return max == null || max.isBlank() || max.equals(min) ? min : min + "-" + max;
    }

    public void appendExtras(Map<String, Object> extras) {
        if (isEmpty()) {
            return;
        }
        extras.put("minecraft_version_min", min);
        extras.put("minecraft_version_max", max);
        extras.put("minecraft_version_source", source);
    }
}
