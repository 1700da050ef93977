/*
 * End-to-end tests that start a StandInGateway on a free port, write the default config.yml with
 * that port and the test's edits, boot a StandInServer on the same root, and then drive players
 * with text lines. start returns only after the gateway reports the server connected and answers a
 * metrics command, and then it clears the gateway's output. Every check polls through await,
 * because lines may arrive after the call that caused them has returned.
 */
package dev.ua.leavepulse.verified;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.StandInGateway;
import standin.StandInServer;

// Each job as a user runs it: the gateway stand-in, then the host stand-in with the plug-in.
class JobsTest {

    @TempDir
    Path root;
    private StandInGateway gateway;
    private StandInServer server;

    // Each pair of edits replaces a text of the default config.yml.
    private void start(String standIn, String... edits) throws Exception {
        // Binding port 0 and closing the socket again picks a port number that the gateway then
        // binds.
        try (ServerSocket socket = new ServerSocket(0)) {
            gateway = new StandInGateway(socket.getLocalPort(), "change-me");
        }
        gateway.start();
        await(gateway.output(), "listening");
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes()).replace("8765", "" + gateway.getPort());
        // Edits come in pairs of old and new text, e.g. "kick_on_timeout_seconds: 60" then "...:
        // 2". replace changes every occurrence, not just the first, and an odd count would fail on
        // edits[i + 1].
        for (int i = 0; i < edits.length; i += 2) {
            config = config.replace(edits[i], edits[i + 1]);
        }
        Files.writeString(Files.createDirectories(root.resolve("plugins/LeavePulseVerified")).resolve("config.yml"), config);
        server = standIn.isEmpty() ? new StandInServer(root) : new StandInServer(root, standIn);
        await(gateway.output(), "Server connected");
        // A metrics round trip proves the link answers before the test begins, and the clear drops
        // these setup lines so later awaits cannot match them.
        gateway.command("metrics");
        await(gateway.output(), "Reply");
        gateway.output().clear();
    }

    @AfterEach
    void stop() throws InterruptedException {
        // startsConnectsAndStops has already stopped the server and gamePinAuth the gateway, so in
        // those tests these calls run a second time.
        server.stop();
        gateway.stop(1000);
    }

    /**
     * Polls up to 500 times, 20 ms apart, which is about 10 seconds. It returns the first matching
     * line, including lines that were there before the call.
     */
    private static String await(List<String> output, String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (String line : output) {
                if (line.contains(text)) {
                    return line;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("No line with '" + text + "' in " + output);
    }

    /**
     * The server output is cleared first, so the answer must come from this line and not an
     * earlier one.
     */
    private void expect(String line, String answer) throws InterruptedException {
        server.output().clear();
        server.run(line);
        await(server.output(), answer);
    }

    @Test
    void startsConnectsAndStops() throws Exception {
        start("");
        server.stop();
        // The list must be empty even across startup, because start clears only the gateway's
        // output.
        assertTrue(server.output().isEmpty());
        await(gateway.output(), "Server disconnected (1000)");
    }

    @Test
    void gamePinAuth() throws Exception {
        // Shortens the login timeout from 60 to 2 seconds so that Bob's kick arrives well inside
        // await's 10-second limit.
        start("", "kick_on_timeout_seconds: 60", "kick_on_timeout_seconds: 2");
        expect("join Alice", "[to Alice] Please choose a PIN");
        expect("chat Alice hello", "[to Alice] Please choose a PIN");
        assertFalse(server.output().toString().contains("<Alice> hello"));
        expect("chat Alice /spawn", "[to Alice] Please choose a PIN");
        expect("chat Alice /register", "[to Alice] /register <pin>");
        expect("chat Alice /register 12", "4 to 8 digits");
        expect("chat Alice /register 1234", "PIN is saved");
        expect("chat Alice hello", "<Alice> hello");
        server.run("quit Alice");
        expect("join Alice 127.0.0.2", "Please log in");
        expect("chat Alice /login 9999", "Wrong PIN");
        expect("chat Alice /login 1234", "You are logged in");
        expect("chat Alice /changepin 1234 5678", "PIN is changed");
        server.run("quit Alice");
        expect("join Alice 127.0.0.3", "Please log in");
        expect("chat Alice /login 5678", "You are logged in");
        expect("join Bob", "[kick Bob] You did not log in in time");
        assertFalse(server.output().toString().contains("[kick Alice]"));
        // With the gateway stopped, a new player, Carol, is expected to chat with no PIN prompt at
        // all.
        gateway.stop(1000);
        Thread.sleep(500);
        server.run("join Carol");
        expect("chat Carol hi", "<Carol> hi");
    }

    @Test
    void metricsSnapshot() throws Exception {
        start("", "message: ''", "message: Back soon", "enabled: false", "enabled: true");
        server.run("join Alice");
        server.run("join Bob");
        gateway.command("metrics");
        String reply = await(gateway.output(), "Reply");
        for (String part : List.of("\"online_players\":2,\"max_players\":20,\"version\":\"1.21.4\",\"motd\":\"A Minecraft Server\"",
                "\"tps_1m\":20.0", "\"playtime_seconds\":", "\"maintenance_message\":\"Back soon\"")) {
            assertTrue(reply.contains(part), reply);
        }
    }

    @ParameterizedTest
    @CsvSource({"chatcontrol, \"channel\":\"global\", sent_chatcontrol", "carbonchat, \"channel\":\"carbon:global\", sent_carbonchat"})
    void chatBridgeBothWays(String adapter, String channel, String status) throws Exception {
        // Besides picking the adapter, this turns every "enabled: true" to false and writes the
        // channel as "Global", which differs only in case from the chat line's "global".
        start(adapter, "adapter: none", "adapter: " + adapter, "enabled: true", "enabled: false", "channel: global", "channel: Global");
        server.run("join Alice");
        expect("chat Alice hi", "[global] Alice: hi");
        String relayed = await(gateway.output(), "One-way bridge.chat");
        assertTrue(relayed.contains(channel) && relayed.contains("\"adapter\":\"" + adapter + "\""), relayed);
        gateway.output().clear();
        server.output().clear();
        // Bob's message injected from the gateway must reach the game, and the reply names the
        // adapter used. No "One-way" line may follow, so it is not echoed back.
        gateway.command("discord Bob hello");
        assertTrue(await(gateway.output(), "Reply").contains(status));
        await(server.output(), "[Discord] Bob: hello");
        assertFalse(gateway.output().toString().contains("One-way"));
    }
}
