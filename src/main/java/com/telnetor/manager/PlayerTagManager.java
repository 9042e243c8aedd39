package com.telnetor.manager;

import com.telnetor.TelneTor;
import com.telnetor.database.StorageProvider;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the tags assigned to players and their active tag. Access is delegated to the
 * {@link StorageProvider}.
 */
public class PlayerTagManager {

    private final TelneTor plugin;

    /** In-memory cache of the active tag of online players, to inject it into chat without blocking. */
    private final Map<UUID, String> onlineCache = new ConcurrentHashMap<>();

    public PlayerTagManager(TelneTor plugin) {
        this.plugin = plugin;
    }

    private StorageProvider storage() { return plugin.getStorageProvider(); }

    /** Loads and caches the active tag of a player when they join. */
    public CompletableFuture<Void> loadPlayer(UUID uuid) {
        // The cache is filled only when storage completes. Chat sent before then shows no tag.
        return storage().getActiveTag(uuid).thenAccept(active -> {
            // A null result clears any stale entry left from earlier. A player who quit before the
            // load finished is not cached again.
            if (active != null && plugin.getServer().getPlayer(uuid) != null) onlineCache.put(uuid, active);
            else onlineCache.remove(uuid);
        });
    }

    public void unloadPlayer(UUID uuid) {
        // Without this on quit, the cache would keep entries for players who are offline.
        onlineCache.remove(uuid);
    }

    /** Returns the cached active tag synchronously (chat path). May be null. */
    public String getCachedActiveTagId(UUID uuid) {
        return onlineCache.get(uuid);
    }

    public CompletableFuture<String> getActiveTagId(UUID uuid) {
        // A cache hit skips storage. Players who are not cached, such as offline ones, go to
        // storage.
        if (onlineCache.containsKey(uuid)) return CompletableFuture.completedFuture(onlineCache.get(uuid));
        return storage().getActiveTag(uuid);
    }

    public CompletableFuture<Void> setActiveTag(UUID uuid, String tagId) {
        // The cache changes before the storage write, so chat shows the new tag at once. It is not
        // rolled back if the returned future fails.
        if (tagId == null) onlineCache.remove(uuid);
        else onlineCache.put(uuid, tagId);
        return storage().setActiveTag(uuid, tagId);
    }

    public CompletableFuture<Void> grantTag(UUID uuid, String tagId) { return storage().grantTag(uuid, tagId); }
    public CompletableFuture<Void> revokeTag(UUID uuid, String tagId) { return storage().revokeTag(uuid, tagId); }
    public CompletableFuture<Boolean> hasBeenGranted(UUID uuid, String tagId) { return storage().hasBeenGranted(uuid, tagId); }
}
