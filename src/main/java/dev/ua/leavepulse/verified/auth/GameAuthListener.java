package dev.ua.leavepulse.verified.auth;

import java.util.UUID;

public interface GameAuthListener {
    void onAuthTimeout(UUID playerId);
}
