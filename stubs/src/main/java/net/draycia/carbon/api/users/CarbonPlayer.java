// Stand-in for CarbonChat's player.
package net.draycia.carbon.api.users;

import java.util.UUID;

public record CarbonPlayer(UUID uuid, String username) {
}
