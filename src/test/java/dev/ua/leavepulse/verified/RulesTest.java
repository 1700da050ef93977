/*
 * Unit checks of pure rules: command parsing and UUID kinds in GameAuthFlow, loose version
 * parsing, and DiscordBridgeState's relay channel list and echo guards, with configs written to a
 * temporary folder.
 */
package dev.ua.leavepulse.verified;

import static org.junit.jupiter.api.Assertions.*;

import dev.ua.leavepulse.verified.auth.GameAuthFlow;
import dev.ua.leavepulse.verified.bridge.BridgeLoopGuard;
import dev.ua.leavepulse.verified.bridge.DiscordBridgeState;
import dev.ua.leavepulse.verified.config.VerifiedConfig;
import dev.ua.leavepulse.verified.version.MinecraftVersionSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @Test
    void authCommandsAndUuidTypes() {
        // commandRoot trims, drops the slash and lowercases, and a bare slash gives null.
        assertEquals("login", GameAuthFlow.commandRoot("  /LOGIN 1234"));
        assertNull(GameAuthFlow.commandRoot(" / "));
        assertTrue(GameAuthFlow.isAllowedCommand("changepin 1234 5678"));
        // Only the root word counts: "loginx" is not login, and "login" as an argument does not
        // allow /spawn.
        assertFalse(GameAuthFlow.isAllowedCommand("/loginx 1234"));
        assertFalse(GameAuthFlow.isAllowedCommand("/spawn login"));
        // A name-based UUID of "OfflinePlayer:<name>" reads as offline, a random version 4 UUID as
        // mojang, and a UUID whose upper 64 bits are zero as bedrock.
        assertEquals("offline", GameAuthFlow.resolveUuidType(UUID.nameUUIDFromBytes("OfflinePlayer:Alice".getBytes())));
        assertEquals("mojang", GameAuthFlow.resolveUuidType(UUID.randomUUID()));
        assertEquals("bedrock", GameAuthFlow.resolveUuidType(new UUID(0L, 0x0009_01f2_3456_789aL)));
    }

    @Test
    void minecraftVersionInServerVersionTexts() {
        assertEquals("1.21.4", MinecraftVersionSupport.parseLoose("1.21.4", "paper").displayVersion());
        // Only the first dotted number counts. "R0.1" is skipped because a word character precedes
        // it, and text with no dotted number gives an empty result.
        assertEquals("1.20.1", MinecraftVersionSupport.parseLoose("1.20.1-R0.1-SNAPSHOT", "bukkit").displayVersion());
        assertEquals("1.21", MinecraftVersionSupport.parseLoose("git-Paper-196 (MC: 1.21)", "server").displayVersion());
        assertTrue(MinecraftVersionSupport.parseLoose("git-Paper-196", "server").isEmpty());
        assertTrue(MinecraftVersionSupport.parseLoose(null, "server").isEmpty());
    }

    @Test
    void relayChannelListAndLoopGuard(@TempDir Path folder) throws Exception {
        // Entries are trimmed and matched without case, as " STAFF" shows. The match must be
        // whole, so carbon:global fails, and an empty list relays any channel.
        Path file = Files.writeString(folder.resolve("config.yml"), "bridge:\n  relay_channels: [' Global ', staff]\n");
        DiscordBridgeState state = new DiscordBridgeState(VerifiedConfig.load(file));
        assertTrue(state.shouldRelayNativeChannel("global"));
        assertTrue(state.shouldRelayNativeChannel(" STAFF"));
        assertFalse(state.shouldRelayNativeChannel("carbon:global"));
        assertFalse(state.shouldRelayNativeChannel(""));
        Files.writeString(file, "bridge:\n  relay_channels: []\n");
        assertTrue(new DiscordBridgeState(VerifiedConfig.load(file)).shouldRelayNativeChannel("any"));

        BridgeLoopGuard guard = state.loopGuard();
        // A marked message is suppressed once after trimming, and the repeat passes.
        guard.markInjectedMessage(" [Discord] Bob: hi ");
        assertTrue(guard.shouldSuppress(null, "[Discord] Bob: hi"));
        assertFalse(guard.shouldSuppress(null, "[Discord] Bob: hi"));
        // The echo guard keys on player and text: alice's first "hi" passes, her repeat is
        // suppressed, and bob's passes.
        assertFalse(state.shouldSuppressMcToDiscordEcho("alice", "hi"));
        assertTrue(state.shouldSuppressMcToDiscordEcho("alice", "hi"));
        assertFalse(state.shouldSuppressMcToDiscordEcho("bob", "hi"));
    }
}
