package dev.ua.leavepulse.verified.gateway;

import java.util.Map;

/**
 * The answer to a gateway command, sent as {"result": "ok"|"error"|"unsupported", "message": ..., "data": {...}}.
 */
public record GatewayCommandResult(String result, String message, Map<String, Object> data) {

    public static GatewayCommandResult ok(Map<String, Object> data) {
        return new GatewayCommandResult("ok", null, data);
    }

    public static GatewayCommandResult error(String message) {
        return new GatewayCommandResult("error", message, null);
    }

    public static GatewayCommandResult unsupported(String reason) {
        return new GatewayCommandResult("unsupported", reason, null);
    }
}
