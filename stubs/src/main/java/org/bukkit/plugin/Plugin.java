// Stand-in for the Bukkit API's plug-in.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
    boolean isEnabled();
}
