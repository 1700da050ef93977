// Stand-in for the magicutils library's logger (no registry serves it), over java.util.logging.
package dev.ua.theroer.magicutils.logger;

import java.util.logging.Logger;

public final class LoggerCore {
    private final Logger logger;

    public LoggerCore(Logger logger) { this.logger = logger; }
    public void info(String message) { logger.info(message); }
    public void warn(String message) { logger.warning(message); }
}
