package dev.ua.leavepulse.verified.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MinecraftVersionSupport {

    // The first dotted number that is not part of a longer word: 1.21.4 in "git-Paper-196 (MC: 1.21.4)".
    private static final Pattern VERSION = Pattern.compile("(?<![\\w.])(\\d+\\.\\d+(?:\\.\\d+)?)");

    private MinecraftVersionSupport() {
    }

    public static MinecraftVersionInfo parseLoose(String text, String source) {
        if (text == null || text.isBlank()) {
            return MinecraftVersionInfo.empty();
        }
        Matcher matcher = VERSION.matcher(text);
        if (!matcher.find()) {
            return MinecraftVersionInfo.empty();
        }
        return new MinecraftVersionInfo(matcher.group(1), matcher.group(1), source);
    }
}
