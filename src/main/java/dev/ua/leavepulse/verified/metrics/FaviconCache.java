package dev.ua.leavepulse.verified.metrics;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Base64;

/**
 * The server icon as a data URL. The file is read again only when its modified time changes; a missing or
 * unreadable file gives "".
 */
public final class FaviconCache {

    private final Path file;
    private FileTime loadedTime;
    private String dataUrl = "";

    public FaviconCache(Path file) {
        this.file = file;
    }

    public synchronized String load() {
        try {
            FileTime modified = Files.getLastModifiedTime(file);
            if (!modified.equals(loadedTime)) {
                dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(file));
                loadedTime = modified;
            }
            return dataUrl;
        } catch (IOException error) {
            loadedTime = null;
            dataUrl = "";
            return dataUrl;
        }
    }
}
