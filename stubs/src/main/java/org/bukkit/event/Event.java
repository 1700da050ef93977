// Stand-in for the Bukkit API's event.
package org.bukkit.event;

public abstract class Event {
}
