package dev.ua.leavepulse.verified.commands;

import dev.ua.leavepulse.verified.auth.GameAuthResult;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface GameAuthCommandService {
    CompletableFuture<GameAuthResult> login(UUID playerId, String pin, String ipAddress);

    CompletableFuture<GameAuthResult> register(UUID playerId, String pin, String ipAddress);

    CompletableFuture<GameAuthResult> changePin(UUID playerId, String oldPin, String newPin);
}
