// Stand-in for the Bukkit API's Java plug-in: the host hands it its server, name, data folder and commands.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;
    private boolean enabled;

    public final void init(Server server, String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override public final boolean isEnabled() { return enabled; }
    @Override public final String getName() { return name; }
    public final Server getServer() { return server; }
    /**
     * A plain JDK logger by name, unlike Bukkit's PluginLogger, which prefixes records with the
     * plug-in name.
     */
    public final Logger getLogger() { return Logger.getLogger(name); }
    public final File getDataFolder() { return dataFolder; }
    public final PluginCommand getCommand(String name) { return commands.get(name); }
    public final InputStream getResource(String file) { return getClass().getClassLoader().getResourceAsStream(file); }

    /**
     * With no file and no bundled config.yml, a null stream fails in Files.copy; Bukkit throws
     * IllegalArgumentException for the missing resource.
     */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        try (InputStream in = getResource("config.yml")) {
            if (!file.exists()) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(in, file.toPath());
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }
}
