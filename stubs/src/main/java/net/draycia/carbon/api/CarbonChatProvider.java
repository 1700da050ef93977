// Stand-in for CarbonChat's API accessor.
package net.draycia.carbon.api;

public final class CarbonChatProvider {
    static volatile CarbonChat instance;

    private CarbonChatProvider() {
    }

    public static CarbonChat carbonChat() { return instance; }
}
