// Stand-in for the gateway backend: a WebSocket server that keeps game PINs in memory and prints what it gets.
package standin;

import com.google.gson.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class StandInGateway extends WebSocketServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private record Account(String pin, String lastIp) {
    }

    private final String token;
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<String> output = new CopyOnWriteArrayList<>();

    public StandInGateway(int port, String token) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.token = token;
        setReuseAddr(true);
    }

    public static void main(String[] args) throws Exception {
        StandInGateway gateway = new StandInGateway(Integer.parseInt(args[0]), args[1]);
        gateway.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            gateway.command(line.trim());
        }
        gateway.stop(1000);
    }

    public List<String> output() {
        return output;
    }

    public void command(String line) {
        String[] words = line.split("\\s+", 3);
        if (line.equals("metrics") || words[0].equals("discord") && words.length > 1) {
            Map<String, String> payload = line.equals("metrics") ? Map.of() : Map.of("author", words[1], "message", words.length > 2 ? words[2] : "");
            broadcast(GSON.toJson(Map.of("id", UUID.randomUUID().toString(), "type", line.equals("metrics") ? "metrics.snapshot" : "bridge.discord_chat", "payload", payload)));
        } else if (!line.isEmpty()) {
            print("Unknown line: " + line);
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!("Bearer " + token).equals(handshake.getFieldValue("Authorization"))) {
            print("Refused a server with a wrong token");
            conn.close(1008, "wrong token");
        } else {
            print("Server connected");
        }
    }

    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { print("Server disconnected (" + code + ")"); }
    @Override public void onError(WebSocket conn, Exception error) { print("Error: " + error); }
    @Override public void onStart() { print("Gateway listening on port " + getPort()); }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if (message.has("reply_to")) {
            print("Reply " + GSON.toJson(message.get("payload")));
        } else if (!message.has("id")) {
            print("One-way " + message.get("type").getAsString() + " " + GSON.toJson(message.get("payload")));
        } else {
            Map<String, Object> answer = answer(message.get("type").getAsString(), GSON.fromJson(message.get("payload"), Map.class));
            conn.send(GSON.toJson(Map.of("reply_to", message.get("id").getAsString(), "payload", answer)));
        }
    }

    private synchronized Map<String, Object> answer(String type, Map<String, Object> payload) {
        String uuid = String.valueOf(payload.get("minecraft_uuid"));
        String ip = String.valueOf(payload.get("ip_address"));
        Account account = accounts.get(uuid);
        boolean login = type.equals("auth.login");
        if (type.equals("auth.check")) {
            return Map.of("needs_auth", true, "has_pin", account != null, "trusted", account != null && account.lastIp().equals(ip));
        } else if (type.equals("auth.register")) {
            return account != null ? error("already_registered", "You are already registered.") : setPin(uuid, payload.get("pin"), ip);
        } else if (!login && !type.equals("auth.change_pin")) {
            return error("unknown_request", "Unknown request " + type);
        } else if (account == null) {
            return error("not_registered", "You are not registered yet.");
        } else if (!account.pin().equals(payload.get(login ? "pin" : "old_pin"))) {
            return error("wrong_pin", "Wrong PIN.");
        }
        return login ? setPin(uuid, account.pin(), ip) : setPin(uuid, payload.get("new_pin"), account.lastIp());
    }

    private Map<String, Object> setPin(String uuid, Object pin, String ip) {
        if (!(pin instanceof String text) || !text.matches("\\d{4,8}")) {
            return error("invalid_pin", "The PIN must be 4 to 8 digits.");
        }
        accounts.put(uuid, new Account(text, ip));
        return Map.of("ok", true);
    }

    private static Map<String, Object> error(String code, String message) {
        return Map.of("ok", false, "error_code", code, "error_message", message);
    }

    private void print(String line) {
        output.add(line);
        System.out.println(line);
    }
}
