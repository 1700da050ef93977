// Stand-in for CarbonChat's channel registry, holding carbon:global (command "global", alias "g").
package net.draycia.carbon.api.channels;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.kyori.adventure.key.Key;

public final class ChannelRegistry {
    public static final Key GLOBAL = Key.key("carbon", "global");
    /**
     * Only carbon:global exists here; CarbonChat's registry holds the channels from its
     * configuration.
     */
    private final Map<Key, ChatChannel> channels = Map.of(GLOBAL, new ChatChannel(GLOBAL, "global", List.of("g")));

    public ChatChannel channel(Key key) { return channels.get(key); }
    public Set<Key> keys() { return channels.keySet(); }

    public ChatChannel channelOrThrow(Key key) {
        if (!channels.containsKey(key)) {
            throw new IllegalArgumentException("No channel " + key.asString());
        }
        return channels.get(key);
    }
}
