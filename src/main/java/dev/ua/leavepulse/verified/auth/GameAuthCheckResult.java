package dev.ua.leavepulse.verified.auth;

public enum GameAuthCheckResult {
    LOGIN_REQUIRED,
    REGISTER_REQUIRED,
    NOT_REQUIRED
}
