package dev.ua.leavepulse.verified.auth;

public enum GameAuthState {
    AWAITING_LOGIN,
    AWAITING_REGISTER
}
