package dev.ua.leavepulse.verified.auth;

public record GameAuthResult(boolean ok, String errorCode, String errorMessage) {

    public static GameAuthResult success() {
        return new GameAuthResult(true, null, null);
    }

    public static GameAuthResult error(String errorCode, String errorMessage) {
        return new GameAuthResult(false, errorCode, errorMessage);
    }
}
