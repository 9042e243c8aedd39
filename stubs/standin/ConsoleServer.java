// Stand-in (stubs/) for the Paper server, not in the plugin jar: reads plugin.yml, enables the plugin and
// drives it from console lines as ../shared/JOBS.md describes. With --with it adds stand-ins for the
// LuckPerms and PlaceholderAPI plugins.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataMutateResult;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilder;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.ScopedNode;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class ConsoleServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder().character('&').hexColors().build();

    private final File folder;
    private final PrintStream out;
    private final ByteArrayOutputStream captured;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Set<String> defaultNodes = new HashSet<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> online = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final List<RegisteredServiceProvider<?>> services = new CopyOnWriteArrayList<>();
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Sender console = new Sender("CONSOLE");

    private record Handler(Listener listener, Method method, EventHandler annotation) {}

    public static void main(String[] args) throws Exception {
        File folder = new File("run");
        List<String> with = List.of();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--with")) with = List.of(args[i + 1].split(","));
            if (args[i].equals("--dir")) folder = new File(args[i + 1]);
        }
        ConsoleServer server = new ConsoleServer(folder, System.out, null, with);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) server.line(line);
        server.stop();
    }

    /** In-process entry: a server in that folder whose output {@link #run} hands back. */
    public static ConsoleServer start(File folder, String... with) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        return new ConsoleServer(folder, new PrintStream(buffer, true, StandardCharsets.UTF_8), buffer, List.of(with));
    }

    private ConsoleServer(File folder, PrintStream out, ByteArrayOutputStream captured, Collection<String> with)
            throws Exception {
        this.folder = folder;
        this.out = out;
        this.captured = captured;
        Bukkit.setServer(this);
        PlaceholderAPI.EXPANSIONS.clear();
        for (String name : with) {
            enable(new HostPlugin(), new PluginDescriptionFile(name.trim(), "stand-in", HostPlugin.class.getName()));
        }
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            // A plugin.yml without a commands or permissions section makes the casts below throw
            // NullPointerException, while Bukkit accepts either being absent.
            yml = new Yaml().load(in);
        }
        ((Map<String, ?>) yml.get("commands")).keySet().forEach(name -> commands.put(name, new PluginCommand(name)));
        ((Map<String, Map<String, ?>>) yml.get("permissions")).forEach((node, permission) -> {
            if (Boolean.TRUE.equals(permission.get("default"))) defaultNodes.add(node);
        });
        String main = (String) yml.get("main");
        enable((JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance(),
                new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), main));
        runTasks();
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        String name = description.getName();
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new java.util.logging.Handler() {
            @Override
            public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage()); }
            @Override
            public void flush() {}
            @Override
            public void close() {}
        });
        plugin.init(this, description, new File(folder, "plugins/" + name), logger);
        plugins.put(name, plugin);
        logger.info("Enabling " + name + " v" + description.getVersion());
        plugin.onEnable();
    }

    /** Output printed since the last call (in-process servers only). */
    public String run(String... lines) {
        for (String line : lines) line(line);
        String text = captured.toString(StandardCharsets.UTF_8);
        captured.reset();
        return text;
    }

    /** One console line, then the scheduler's tasks until none has come for 200 ms. */
    public void line(String line) {
        String[] words = line.stripLeading().split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> {
                    StandInPlayer player = player(words[1]);
                    online.put(player.name.toLowerCase(), player);
                    callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    StandInPlayer player = online(words[1]);
                    callEvent(new PlayerQuitEvent(player));
                    online.remove(player.name.toLowerCase());
                    player.open = null;
                }
                case "op" -> player(words[1]).op = true;
                case "perm" -> player(words[1]).nodes.add(words[2]);
                case "tab" -> {
                    StandInPlayer player = online(words[1]);
                    // Completion of a command's first argument starts at "tag ", as the client sends it.
                    String[] parts = (words[2].contains(" ") ? words[2] : words[2] + " ").split(" ", -1);
                    List<String> offered = command(parts[0])
                            .tabComplete(player, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                    print(player.name, String.join(" ", offered));
                }
                case "chat" -> chat(online(words[1]), words[2]);
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]));
                case "papi" -> {
                    if (getPlugin("PlaceholderAPI") == null) throw new IllegalStateException("PlaceholderAPI is not installed");
                    print("PlaceholderAPI", PlaceholderAPI.setPlaceholders(online(words[1]), words[2]));
                }
                default -> {
                    String[] said = line.trim().split(" ", 2);
                    if (said[0].endsWith(":")) dispatch(online(said[0].substring(0, said[0].length() - 1)), said[1]);
                    else dispatch(console, line.trim());
                }
            }
            runTasks();
        } catch (Exception e) {
            print("server", e.toString());
        }
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        command(parts[0]).execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private PluginCommand command(String label) {
        PluginCommand command = commands.get(label.toLowerCase());
        if (command == null) throw new IllegalArgumentException("Unknown command: " + label);
        return command;
    }

    private void chat(StandInPlayer player, String text) {
        Set<Audience> viewers = new LinkedHashSet<>(online.values());
        viewers.add(console);
        AsyncChatEvent event = new AsyncChatEvent(player, viewers, Component.text(text));
        callEvent(event);
        if (event.isCancelled()) return;
        for (Audience viewer : event.viewers()) {
            viewer.sendMessage(event.renderer().render(player, Component.text(player.name), event.message(), viewer));
        }
    }

    private void click(StandInPlayer player, int slot) {
        Inventory inventory = player.open;
        if (inventory == null) throw new IllegalStateException(player.name + " has no inventory open");
        InventoryClickEvent event = new InventoryClickEvent(player, inventory, slot);
        callEvent(event);
        ItemStack item = inventory.getItem(slot);
        if (!event.isCancelled() && item != null) {
            inventory.setItem(slot, null);
            print(player.name, "takes " + describe(item));
        }
    }

    private void runTasks() throws InterruptedException {
        // Scheduled tasks run only here, on the calling thread after the enables or after each
        // console line, until the queue stays empty for 200 ms; Paper would run them on its next
        // main-thread tick.
        for (Runnable task; (task = tasks.poll(200, TimeUnit.MILLISECONDS)) != null; ) task.run();
    }

    public void stop() {
        // Unlike Bukkit's disabling, listeners, services and queued tasks stay registered; only
        // onDisable runs and the plugin map is emptied.
        List<Plugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) {
            enabled.get(i).getLogger().info("Disabling " + enabled.get(i).getName());
            enabled.get(i).onDisable();
        }
        plugins.clear();
    }

    private void print(String name, String text) {
        out.println("[" + name + "] " + text);
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta.displayName() == null ? "" : LEGACY.serialize(meta.displayName());
        String lore = meta.lore() == null ? "" : meta.lore().stream().map(LEGACY::serialize).collect(Collectors.joining(" | "));
        return item.getType() + " " + name + (lore.isEmpty() ? "" : " | " + lore);
    }

    private StandInPlayer player(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(name));
    }

    private StandInPlayer online(String name) {
        StandInPlayer player = online.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    // ── Server ──

    @Override
    public PluginManager getPluginManager() { return this; }
    @Override
    public ServicesManager getServicesManager() { return this; }
    @Override
    public BukkitScheduler getScheduler() { return this; }
    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override
    public Player getPlayerExact(String name) { return online.get(name.toLowerCase()); }
    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }
    /**
     * This lookup is case-sensitive and knows no plugin-prefixed labels, while Bukkit's command
     * map lowercases the name.
     */
    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        // Any size is accepted here, where Bukkit requires a multiple of 9 from 9 to 54.
        return new StandInInventory(owner, title, new ItemStack[size]);
    }

    // ── PluginManager ──

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, and handlers with the wrong parameter count are skipped
        // silently; Bukkit also takes the class's declared non-public handlers and logs the bad
        // ones.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1) continue;
            method.setAccessible(true);
            handlers.add(new Handler(listener, method, annotation));
        }
        handlers.sort(Comparator.comparing(handler -> handler.annotation().priority()));
    }

    @Override
    public void callEvent(Event event) {
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ── ServicesManager ──

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    public void unregisterAll(Plugin plugin) { services.removeIf(service -> service.getPlugin() == plugin); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.stream().filter(s -> s.getService() == service)
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
    }

    // ── BukkitScheduler: tasks run on the console's thread ──

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        tasks.add(task);
        return () -> tasks.remove(task);
    }

    // ── Senders, players and inventories ──

    private class Sender implements CommandSender {
        final String name;

        Sender(String name) { this.name = name; }

        @Override
        public String getName() { return name; }
        @Override
        public boolean hasPermission(String node) { return true; }
        @Override
        public void sendMessage(Component message) { print(name, LEGACY.serialize(message)); }
    }

    private class StandInPlayer extends Sender implements Player {
        final UUID uuid;
        final Set<String> nodes = ConcurrentHashMap.newKeySet();
        volatile boolean op;
        Inventory open;

        StandInPlayer(String name) {
            super(name);
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() { return uuid; }
        /**
         * Op grants every node here; in Bukkit ops do not get nodes declared with default false or
         * not op.
         */
        @Override
        public boolean hasPermission(String node) { return op || nodes.contains(node) || defaultNodes.contains(node); }

        @Override
        public InventoryView openInventory(Inventory inventory) {
            // No InventoryOpenEvent fires, and any inventory already open is replaced without a
            // close event, unlike Paper.
            open = inventory;
            StandInInventory opened = (StandInInventory) inventory;
            print(name, "opens \"" + LEGACY.serialize(opened.title()) + "\"");
            for (int slot = 0; slot < opened.items().length; slot++) {
                if (opened.items()[slot] != null) out.println("  " + slot + ": " + describe(opened.items()[slot]));
            }
            return () -> inventory;
        }

        /**
         * No InventoryCloseEvent is fired here, unlike Paper.
         */
        @Override
        public void closeInventory() { open = null; }
    }

    private record StandInInventory(InventoryHolder holder, Component title, ItemStack[] items) implements Inventory {
        @Override
        public ItemStack getItem(int index) { return index < items.length ? items[index] : null; }
        @Override
        public void setItem(int index, ItemStack item) { items[index] = item; }
        @Override
        public InventoryHolder getHolder() { return holder; }
    }

    /** The LuckPerms and PlaceholderAPI stand-ins that --with adds. */
    public class HostPlugin extends JavaPlugin {
        @Override
        public void onEnable() {
            if (getName().equals("LuckPerms")) registerLuckPerms(this);
        }
    }

    /**
     * LuckPerms' API, just the members the plugin's hook calls: a node added to a user through
     * modifyUser becomes one of that player's permissions.
     */
    private void registerLuckPerms(Plugin plugin) {
        UserManager users = proxy(UserManager.class, (method, args) -> {
            // Any UserManager method but modifyUser throws, and modifyUser edits the player at
            // once and returns an already completed future rather than loading and saving a user
            // as LuckPerms does.
            if (!method.equals("modifyUser")) throw new UnsupportedOperationException(method);
            // Only players the console has named with join, op or perm are found; any other UUID
            // throws NoSuchElementException.
            StandInPlayer player = players.values().stream().filter(p -> p.uuid.equals(args[0])).findFirst().orElseThrow();
            // Every call on this map adds the first argument's key and answers SUCCESS, whichever
            // method it is, so a remove would add the node too; every User method hands back this
            // same map.
            NodeMap data = proxy(NodeMap.class, (add, node) -> {
                player.nodes.add(((Node) node[0]).getKey());
                return DataMutateResult.SUCCESS;
            });
            ((Consumer<User>) args[1]).accept(proxy(User.class, (dataMethod, none) -> data));
            return CompletableFuture.completedFuture(null);
        });
        // Whatever builder methods run, the built node answers every call with the key passed
        // first, so value, context and expiry settings are dropped.
        NodeBuilderRegistry builders = proxy(NodeBuilderRegistry.class, (forKey, key) ->
                proxy(NodeBuilder.class, (build, none) -> proxy(ScopedNode.class, (getKey, nothing) -> key[0])));
        // Every LuckPerms method but getUserManager returns the builder registry.
        LuckPerms api = proxy(LuckPerms.class, (method, args) -> method.equals("getUserManager") ? users : builders);
        try {
            Method provide = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            provide.setAccessible(true);
            provide.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        register(LuckPerms.class, api, plugin, ServicePriority.Normal);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (self, method, args) -> answer.apply(method.getName(), args));
    }
}
