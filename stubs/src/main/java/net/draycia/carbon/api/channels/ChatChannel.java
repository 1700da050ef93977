// Stand-in for CarbonChat's channel.
package net.draycia.carbon.api.channels;

import java.util.List;

import net.kyori.adventure.key.Key;

/**
 * CarbonChat's ChatChannel is an interface, not a record.
 */
public record ChatChannel(Key key, String commandName, List<String> commandAliases) {
}
