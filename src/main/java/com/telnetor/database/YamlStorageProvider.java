/*
 * Keeps each player's active tag and granted list in players.yml in the plugin's data folder, held
 * in memory as one FileConfiguration that init loads. Reads and writes run as executor tasks that
 * take the provider's monitor. Each write applies its change and saves the whole file before
 * releasing the monitor, so shutdown has nothing to flush. A failed save is only logged and the
 * future still completes normally, so the in-memory data can be ahead of the file.
 */
package com.telnetor.database;

import com.telnetor.TelneTor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Guarda los datos de jugadores en players.yml dentro de la carpeta del plugin:
 * {@code players.<uuid>.active} y {@code players.<uuid>.granted}.
 */
public class YamlStorageProvider implements StorageProvider {

    private final TelneTor plugin;
    private final Executor executor;
    private File file;
    /**
     * Set by init, which must run before any other call; every read and write touches it only
     * under this object's monitor.
     */
    private FileConfiguration data;

    public YamlStorageProvider(TelneTor plugin, Executor executor) {
        this.plugin = plugin;
        this.executor = executor;
    }

    @Override
    public void init() {
        file = new File(plugin.getDataFolder(), "players.yml");
        // loadConfiguration returns an empty configuration when players.yml does not exist yet, so
        // a first start needs no file.
        data = YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void shutdown() {
        // Every change is written when it is made, so nothing is pending here.
    }

    @Override
    public CompletableFuture<String> getActiveTag(UUID uuid) {
        return read(data -> data.getString("players." + uuid + ".active"));
    }

    @Override
    public CompletableFuture<Void> setActiveTag(UUID uuid, String tagId) {
        // Setting null removes the active key, which is how a null tag id clears the active tag.
        return write(() -> data.set("players." + uuid + ".active", tagId));
    }

    @Override
    public CompletableFuture<Void> grantTag(UUID uuid, String tagId) {
        return changeGranted(uuid, granted -> {
            // The contains check keeps the list free of duplicates when the same tag is granted
            // twice.
            if (!granted.contains(tagId)) granted.add(tagId);
        });
    }

    @Override
    public CompletableFuture<Void> revokeTag(UUID uuid, String tagId) {
        return changeGranted(uuid, granted -> granted.remove(tagId));
    }

    @Override
    public CompletableFuture<Boolean> hasBeenGranted(UUID uuid, String tagId) {
        return read(data -> data.getStringList("players." + uuid + ".granted").contains(tagId));
    }

    private CompletableFuture<Void> changeGranted(UUID uuid, Consumer<List<String>> change) {
        String path = "players." + uuid + ".granted";
        return write(() -> {
            // getStringList returns an empty list when the path is absent, so the change always
            // receives a list it can modify.
            List<String> granted = data.getStringList(path);
            change.accept(granted);
            // An empty list is stored as null, which removes the granted key instead of leaving an
            // empty entry behind.
            data.set(path, granted.isEmpty() ? null : granted);
        });
    }

    /** Reads and writes hold the provider's lock, since the executor may have several threads. */
    private <T> CompletableFuture<T> read(Function<FileConfiguration, T> query) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                return query.apply(data);
            }
        }, executor);
    }

    private CompletableFuture<Void> write(Runnable change) {
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                change.run();
                try {
                    // The whole file is rewritten on every change, inside the monitor so that two
                    // saves never interleave.
                    data.save(file);
                } catch (IOException e) {
                    plugin.getLogger().warning("Could not save players.yml: " + e.getMessage());
                }
            }
        }, executor);
    }
}
