// Stand-in for the Bukkit API's handler list.
package org.bukkit.event;

import org.bukkit.Bukkit;

public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) { Bukkit.getPluginManager().unregister(listener); }
}
