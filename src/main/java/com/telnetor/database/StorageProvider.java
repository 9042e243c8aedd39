package com.telnetor.database;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Almacenamiento del tag activo y de los tags concedidos de cada jugador. Las operaciones
 * corren en el executor que recibe el proveedor.
 */
public interface StorageProvider {

    /** Prepares the storage; throws when it can't, so the caller may fall back to YAML. */
    void init();

    void shutdown();

    /** The player's active tag id, or null when none. */
    CompletableFuture<String> getActiveTag(UUID uuid);

    /** A null tag id clears the active tag. */
    CompletableFuture<Void> setActiveTag(UUID uuid, String tagId);

    CompletableFuture<Void> grantTag(UUID uuid, String tagId);

    CompletableFuture<Void> revokeTag(UUID uuid, String tagId);

    CompletableFuture<Boolean> hasBeenGranted(UUID uuid, String tagId);
}
