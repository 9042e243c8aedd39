/*
 * Bukkit plugin entry point that builds the tag system's components in a fixed order on enable and
 * tears down storage and the worker pool on disable. Configuration loads first because the pool
 * size, storage type, async flag and chat-hook flag are all read from it. The thread pool must
 * exist before storage is chosen, since the storage provider receives it as its executor. Tag
 * definitions, storage, the per-player manager, the optional LuckPerms hook, the TagsAPI service,
 * listeners, commands and the PlaceholderAPI hook follow, and players already online are loaded
 * last. A static instance plus getters give other classes access to every component.
 */
package com.telnetor;

import com.telnetor.api.TagsAPI;
import com.telnetor.api.TagsAPIImpl;
import com.telnetor.command.TagCommand;
import com.telnetor.database.MySQLStorageProvider;
import com.telnetor.database.StorageProvider;
import com.telnetor.database.YamlStorageProvider;
import com.telnetor.hook.LuckPermsHook;
import com.telnetor.hook.PlaceholderAPIHook;
import com.telnetor.listener.ChatListener;
import com.telnetor.listener.GuiListener;
import com.telnetor.listener.PlayerConnectionListener;
import com.telnetor.manager.ConfigManager;
import com.telnetor.manager.MessageManager;
import com.telnetor.manager.PlayerTagManager;
import com.telnetor.manager.TagManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin principal del sistema de tags.
 */
public final class TelneTor extends JavaPlugin {

    /**
     * Assigned at the start of onEnable so getInstance can serve code holding no plugin reference;
     * it is null before the first enable.
     */
    private static TelneTor instance;

    private ConfigManager configManager;
    private MessageManager messageManager;
    private TagManager tagManager;
    private PlayerTagManager playerTagManager;
    private StorageProvider storageProvider;
    private LuckPermsHook luckPermsHook;
    private TagsAPI api;

    private ExecutorService asyncExecutor;

    @Override
    public void onEnable() {
        instance = this;

        // Configuracion primero.
        configManager = new ConfigManager(this);
        configManager.loadAll();

        // Reads performance.async-thread-pool-size (default 2) and clamps it to at least 1, so a
        // configured 0 or -3 still yields a one-thread pool.
        int poolSize = Math.max(1, configManager.getConfig().getInt("performance.async-thread-pool-size", 2));
        this.asyncExecutor = Executors.newFixedThreadPool(poolSize, r -> {
            Thread t = new Thread(r, "TelneTor-Async");
            // Daemon threads keep pending work from holding the JVM open; every pool thread
            // carries the same name.
            t.setDaemon(true);
            return t;
        });

        this.messageManager = new MessageManager(this);
        this.tagManager = new TagManager(this);
        tagManager.load();

        // Must run after asyncExecutor is created, because the chosen executor is handed to the
        // storage provider.
        setupStorage();

        this.playerTagManager = new PlayerTagManager(this);

        // The hook is built only when LuckPerms is present; otherwise the field stays null, so
        // callers of getLuckPermsHook must check for null.
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            this.luckPermsHook = new LuckPermsHook(this);
            luckPermsHook.setup();
        } else {
            this.luckPermsHook = null;
            getLogger().info("LuckPerms is not installed. The integration will remain disabled.");
        }

        // API publica para otros plugins.
        this.api = new TagsAPIImpl(this);
        // Registered under TagsAPI.class so other plugins can look it up; onDisable removes it
        // through unregisterAll.
        Bukkit.getServicesManager().register(TagsAPI.class, api, this, ServicePriority.Normal);

        registerListeners();
        registerCommand();
        setupPlaceholderAPI();

        // Carga preventiva para jugadores ya conectados (reload).
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Covers players already connected during a reload, whose join events will not fire
            // again for this plugin.
            playerTagManager.loadPlayer(player.getUniqueId());
        }

        getLogger().info("CurseTAGS habilitado correctamente.");
    }

    @Override
    public void onDisable() {
        if (storageProvider != null) {
            storageProvider.shutdown();
        }
        // The pool gets up to 5 seconds to finish queued tasks before shutdownNow interrupts them;
        // if this thread is interrupted while waiting, the pool is forced down and the interrupt
        // flag is restored.
        if (asyncExecutor != null) {
            asyncExecutor.shutdown();
            try {
                if (!asyncExecutor.awaitTermination(5, TimeUnit.SECONDS)) {
                    asyncExecutor.shutdownNow();
                }
            } catch (InterruptedException ignored) {
                asyncExecutor.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
        Bukkit.getServicesManager().unregisterAll(this);
        getLogger().info("CurseTAGS deshabilitado.");
    }

    private void setupStorage() {
        String type = configManager.getConfig().getString("storage.type", "YAML");
        boolean async = configManager.getConfig().getBoolean("performance.async-database-operations", true);
        // With async operations disabled, Runnable::run executes each storage task directly on the
        // calling thread.
        Executor executor = async ? asyncExecutor : Runnable::run;

        // Only MYSQL, in any letter case, selects MySQL; YAML, unknown values and a missing key
        // all use YAML.
        if ("MYSQL".equalsIgnoreCase(type)) {
            storageProvider = new MySQLStorageProvider(this, executor);
        } else {
            storageProvider = new YamlStorageProvider(this, executor);
        }

        try {
            storageProvider.init();
            getLogger().info("Storage initialized in " + type.toUpperCase() + " mode.");
        } catch (Exception e) {
            getLogger().severe("Error initializing " + type + " storage: " + e.getMessage()
                    + ". Falling back to YAML.");
            // The fallback reuses the same executor, so the async setting still applies in YAML
            // mode.
            storageProvider = new YamlStorageProvider(this, executor);
            storageProvider.init();
        }
    }

    private void registerListeners() {
        Bukkit.getPluginManager().registerEvents(new PlayerConnectionListener(this), this);
        Bukkit.getPluginManager().registerEvents(new GuiListener(), this);

        boolean hookExternal = configManager.getConfig().getBoolean("hook-external-chat-plugin", true);
        // ChatListener is registered only when hook-external-chat-plugin is false; with the
        // default true this plugin installs no chat listener of its own.
        if (!hookExternal) {
            Bukkit.getPluginManager().registerEvents(new ChatListener(this), this);
        }
    }

    private void registerCommand() {
        // One TagCommand instance acts as executor and tab completer for all three commands.
        TagCommand executor = new TagCommand(this);
        registerCmd("tag", executor);
        registerCmd("tagmenu", executor);
        registerCmd("tagstaff", executor);
    }

    private void registerCmd(String name, TagCommand executor) {
        PluginCommand cmd = getCommand(name);
        // getCommand returns null for a name not declared in the plugin descriptor; such commands
        // are skipped without an error.
        if (cmd != null) {
            cmd.setExecutor(executor);
            cmd.setTabCompleter(executor);
        }
    }

    private void setupPlaceholderAPI() {
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new PlaceholderAPIHook(this).register();
            getLogger().info("PlaceholderAPI integration enabled (%tagsplugin_tag%).");
        }
    }

    /** Recarga configuracion y tags. */
    public void reloadPlugin() {
        // Reloads configuration and then tag definitions; the storage provider, pool size, hooks
        // and listeners chosen at enable remain unchanged.
        configManager.reload();
        tagManager.load();
    }

    public static TelneTor getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public TagManager getTagManager() { return tagManager; }
    public PlayerTagManager getPlayerTagManager() { return playerTagManager; }
    public StorageProvider getStorageProvider() { return storageProvider; }
    public LuckPermsHook getLuckPermsHook() { return luckPermsHook; }
    public TagsAPI getApi() { return api; }
    public ExecutorService getAsyncExecutor() { return asyncExecutor; }
}
