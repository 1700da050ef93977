package dev.ua.leavepulse.verified.config;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/**
 * The plugin's config.yml, read by dotted path such as "gateway.url"; a missing value gives the fallback.
 */
public final class VerifiedConfig {

    private final Map<String, Object> root;
    private final GameAuth gameAuth = new GameAuth();

    private VerifiedConfig(Map<String, Object> root) {
        this.root = root != null ? root : Map.of();
    }

    public static VerifiedConfig load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return new VerifiedConfig(new Yaml().load(reader));
        }
    }

    public GameAuth getGameAuth() {
        return gameAuth;
    }

    public String getString(String path, String fallback) {
        Object value = get(path);
        return value != null ? String.valueOf(value) : fallback;
    }

    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean value ? value : fallback;
    }

    public List<String> getStringList(String path) {
        return get(path) instanceof List<?> values ? values.stream().map(String::valueOf).toList() : List.of();
    }

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) {
            value = value instanceof Map<?, ?> section ? section.get(part) : null;
        }
        return value;
    }

    public final class GameAuth {

        public boolean isEnabled() {
            return getBoolean("game_auth.enabled", true);
        }

        public int getKickOnTimeoutSeconds() {
            return get("game_auth.kick_on_timeout_seconds") instanceof Number value ? value.intValue() : 60;
        }
    }
}
