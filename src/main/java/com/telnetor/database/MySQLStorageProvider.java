/*
 * Stores each player's active tag and granted tags in two MySQL tables through one JDBC connection
 * that init opens from the database.yml settings. Every read and write builds a PreparedStatement
 * on that shared connection inside a task on the given executor. The task holds the provider's
 * monitor, so only one statement uses the connection at a time. init must run before any other
 * call, because prepare dereferences the connection that init sets. An SQL failure reaches the
 * caller as a future completed exceptionally, with the SQLException as the cause of a
 * CompletionException.
 */
package com.telnetor.database;

import com.telnetor.TelneTor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Guarda los datos de jugadores en MySQL/MariaDB con los ajustes de database.yml.
 * Una sola conexión, usada por turnos desde el executor.
 */
public class MySQLStorageProvider implements StorageProvider {

    private final TelneTor plugin;
    private final Executor executor;
    /**
     * Set by init and shared by every statement. The query methods and shutdown use it only while
     * holding this object's monitor.
     */
    private Connection connection;

    public MySQLStorageProvider(TelneTor plugin, Executor executor) {
        this.plugin = plugin;
        this.executor = executor;
    }

    @Override
    public void init() {
        FileConfiguration db = plugin.getConfigManager().getDatabaseConfig();
        String url = "jdbc:mysql://" + db.getString("host", "localhost") + ":" + db.getInt("port", 3306)
                + "/" + db.getString("database", "minecraft") + "?connectTimeout=5000";
        try {
            connection = DriverManager.getConnection(url, db.getString("username", "root"), db.getString("password", ""));
            try (Statement statement = connection.createStatement()) {
                // tags_active is keyed on uuid alone, so a player has at most one active tag;
                // tags_granted is keyed on the pair, so each grant is stored once.
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS tags_active ("
                        + "uuid CHAR(36) NOT NULL PRIMARY KEY, tag_id VARCHAR(64) NOT NULL)");
                statement.executeUpdate("CREATE TABLE IF NOT EXISTS tags_granted ("
                        + "uuid CHAR(36) NOT NULL, tag_id VARCHAR(64) NOT NULL, PRIMARY KEY (uuid, tag_id))");
            }
        } catch (SQLException e) {
            // Rethrown unchecked so init's caller can catch it and switch to another storage
            // provider.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public synchronized void shutdown() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close the database connection: " + e.getMessage());
        }
    }

    @Override
    public CompletableFuture<String> getActiveTag(UUID uuid) {
        return queryFirst("SELECT tag_id FROM tags_active WHERE uuid = ?", uuid.toString());
    }

    @Override
    public CompletableFuture<Void> setActiveTag(UUID uuid, String tagId) {
        // A null id deletes the row instead of storing null, because tag_id is NOT NULL.
        if (tagId == null) return update("DELETE FROM tags_active WHERE uuid = ?", uuid.toString());
        // ON DUPLICATE KEY UPDATE turns the insert into an overwrite when the player already has a
        // row, so one statement covers both a first selection and a change.
        return update("INSERT INTO tags_active (uuid, tag_id) VALUES (?, ?) ON DUPLICATE KEY UPDATE tag_id = VALUES(tag_id)",
                uuid.toString(), tagId);
    }

    @Override
    public CompletableFuture<Void> grantTag(UUID uuid, String tagId) {
        // INSERT IGNORE makes a repeated grant a no-op instead of a primary-key error.
        return update("INSERT IGNORE INTO tags_granted (uuid, tag_id) VALUES (?, ?)", uuid.toString(), tagId);
    }

    @Override
    public CompletableFuture<Void> revokeTag(UUID uuid, String tagId) {
        return update("DELETE FROM tags_granted WHERE uuid = ? AND tag_id = ?", uuid.toString(), tagId);
    }

    @Override
    public CompletableFuture<Boolean> hasBeenGranted(UUID uuid, String tagId) {
        // Any matching row means granted. queryFirst yields null when there is no row, and nonNull
        // maps that to false.
        return queryFirst("SELECT tag_id FROM tags_granted WHERE uuid = ? AND tag_id = ?", uuid.toString(), tagId)
                .thenApply(Objects::nonNull);
    }

    private CompletableFuture<Void> update(String sql, String... params) {
        // The synchronized block serializes use of the single connection, and try-with-resources
        // closes each statement after its one use.
        return CompletableFuture.runAsync(() -> {
            synchronized (this) {
                try (PreparedStatement statement = prepare(sql, params)) {
                    statement.executeUpdate();
                } catch (SQLException e) {
                    // Wrapping the checked SQLException lets it complete the future exceptionally
                    // while remaining available as the cause.
                    throw new CompletionException(e);
                }
            }
        }, executor);
    }

    /** The first column of the first row, or null when there is no row. */
    private CompletableFuture<String> queryFirst(String sql, String... params) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (this) {
                try (PreparedStatement statement = prepare(sql, params);
                     ResultSet result = statement.executeQuery()) {
                    // Only the first column of the first row is read; any further rows are
                    // ignored.
                    return result.next() ? result.getString(1) : null;
                } catch (SQLException e) {
                    throw new CompletionException(e);
                }
            }
        }, executor);
    }

    private PreparedStatement prepare(String sql, String... params) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters are 1-based, so params[0] binds the first placeholder. Every value,
        // including the uuid, is bound as a string.
        for (int i = 0; i < params.length; i++) statement.setString(i + 1, params[i]);
        return statement;
    }
}
