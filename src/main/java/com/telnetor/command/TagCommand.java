/*
 * Routes the /tag command and its /tagmenu and /tagstaff aliases to handlers. Each handler checks
 * a permission, validates the arguments, calls the plugin's tag manager, player tag manager or
 * API, and reports back through message keys of the message manager. The select, remove and set
 * handlers write the active tag through the player tag manager. Once that write completes, they
 * return to the main server thread through the Bukkit scheduler to fire PlayerTagChangeEvent and
 * send the confirmation. Tab completion reuses the same subcommand names and offers tag IDs,
 * player names or field names depending on the argument position. The only state held is the
 * plugin reference given at construction.
 */
package com.telnetor.command;

import com.telnetor.TelneTor;
import com.telnetor.api.event.PlayerTagChangeEvent;
import com.telnetor.gui.StaffMenu;
import com.telnetor.gui.TagMenu;
import com.telnetor.model.FormatType;
import com.telnetor.model.Tag;
import com.telnetor.util.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Executor unificado para los comandos {@code /tag}, {@code /tagmenu} y
 * {@code /tagstaff}.
 *
 * <p>Implementa selección expandida (menú), vista previa, giving admin,
 * creación/edición/borrado de tags y panel de staff.</p>
 */
public class TagCommand implements CommandExecutor, TabCompleter {

    /**
     * Shared plugin instance through which every handler reaches the message manager, tag
     * managers, API and LuckPerms hook, and which owns the tasks scheduled here; it is the only
     * state this executor keeps.
     */
    private final TelneTor plugin;

    /**
     * Suggested in tab completion only to senders holding tags.admin; each handler still checks
     * its own finer node such as tags.admin.give, so this list gates suggestions, not execution.
     */
    private static final List<String> ADMIN_SUBCOMMANDS =
            List.of("give", "set", "create", "delete", "edit", "rename", "reload", "staff");
    /**
     * Suggested to every sender on the first argument, before the admin list is appended.
     */
    private static final List<String> PLAYER_SUBCOMMANDS =
            List.of("menu", "list", "select", "remove", "preview");

    public TagCommand(TelneTor plugin) {
        this.plugin = plugin;
    }

    /**
     * Dispatches on the alias first and on the first argument second, and returns true on every
     * path, so Bukkit never prints the registered usage text and all feedback comes from the
     * message manager. Example: /tagmenu foo opens the menu and ignores foo.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Los alias /tagmenu y /tagstaff abren directamente sus menús.
        String cmdLabel = label.toLowerCase();
        if (cmdLabel.equals("tagmenu")) {
            openTagMenu(sender);
            return true;
        }
        if (cmdLabel.equals("tagstaff")) {
            openStaffMenu(sender);
            return true;
        }

        // /tag sin args → menú.
        if (args.length == 0) {
            openTagMenu(sender);
            return true;
        }

        // Only the subcommand is lowercased, so "/tag SELECT vip" matches select, while player
        // names and tag IDs in later arguments pass on exactly as typed.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "menu"     -> openTagMenu(sender);
            case "staff"    -> openStaffMenu(sender);
            // The player name in args[1] is optional here; an unknown or offline name silently
            // falls back to the sender instead of reporting player-not-found.
            case "list"     -> handleList(sender, resolveTargetOrSelf(sender, args, 1));
            case "select"   -> handleSelect(sender, args);
            case "remove"   -> handleRemove(sender);
            case "preview"  -> handlePreview(sender, args);
            case "give"     -> handleGive(sender, args);
            case "set"      -> handleSet(sender, args);
            case "create"   -> handleCreate(sender, args);
            case "delete"   -> handleDelete(sender, args);
            case "edit"     -> handleEdit(sender, args);
            case "rename"   -> handleRename(sender, args);
            case "reload"   -> handleReload(sender);
            case "help"     -> sendHelp(sender);
            // Anything unrecognised shows the same help as the explicit help subcommand.
            default         -> sendHelp(sender);
        }
        return true;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Subcomandos
    // ─────────────────────────────────────────────────────────────────────

    /** Apertura del menú GUI de selección de tags. */
    private void openTagMenu(CommandSender sender) {
        // Only a Player can be shown an inventory menu, so any other sender gets the player-only
        // message before any permission check.
        if (sender instanceof Player player) {
            if (!player.hasPermission("tags.use")) {
                plugin.getMessageManager().send(sender, "general.no-permission");
                return;
            }
            new TagMenu(plugin, player, 0).open(player);
        } else {
            plugin.getMessageManager().send(sender, "general.player-only");
        }
    }

    /** Apertura del panel de staff. */
    private void openStaffMenu(CommandSender sender) {
        if (sender instanceof Player player) {
            // Either tags.staff or tags.admin is enough, so admins do not need the staff node
            // granted separately.
            if (!player.hasPermission("tags.staff") && !player.hasPermission("tags.admin")) {
                plugin.getMessageManager().send(sender, "general.no-permission");
                return;
            }
            new StaffMenu(plugin, player, 0).open(player);
        } else {
            plugin.getMessageManager().send(sender, "general.player-only");
        }
    }

    /**
     * The permission is checked on the sender, but the listed tags are those available to the
     * target; target is null only when a non-player sender names no online player.
     */
    private void handleList(CommandSender sender, Player target) {
        if (!sender.hasPermission("tags.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (target == null) {
            plugin.getMessageManager().send(sender, "general.player-only");
            return;
        }
        List<Tag> available = plugin.getTagManager().getAvailableFor(target);
        if (available.isEmpty()) {
            plugin.getMessageManager().send(sender, "tag.no-tags-available");
            return;
        }
        plugin.getMessageManager().send(sender, "tag.list-header");
        for (Tag tag : available) {
            // Each tag's display is first rendered to a legacy string using the tag's own format
            // type, then placed into the list-entry template, and the whole line is parsed as
            // LEGACY, so the template and the tag text end up in one colour syntax.
            String rendered = ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType());
            Component line = ColorUtil.toComponent(
                    plugin.getMessageManager().format("tag.list-entry",
                            Map.of("tag", rendered, "id", tag.getId())),
                    FormatType.LEGACY);
            sender.sendMessage(line);
        }
    }

    private void handleSelect(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "general.player-only");
            return;
        }
        if (!player.hasPermission("tags.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag select <tag>"));
            return;
        }
        String tagId = args[1];
        // The lookup uses the ID as typed; if the tag manager's lookup is case-sensitive, "/tag
        // select VIP" will not find "vip".
        Tag tag = plugin.getTagManager().get(tagId);
        if (tag == null) {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", tagId));
            return;
        }
        // A tag is allowed when the API says this player may use it, or when the player holds
        // tags.admin as a blanket override.
        if (!plugin.getApi().canUseTag(player, tag.getId()) && !player.hasPermission("tags.admin")) {
            plugin.getMessageManager().send(sender, "tag.no-permission-for-tag",
                    Map.of("tag", ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType())));
            return;
        }
        // The previous tag is read before the write starts, so the event can carry both the old
        // and the new value even though the write finishes later.
        Tag previous = plugin.getApi().getActiveTag(player);
        // setActiveTag returns a future; thenRun hands the event and message to runTask because
        // the callback may complete off the main thread, while Bukkit events and player messaging
        // belong on it.
        plugin.getPlayerTagManager().setActiveTag(player.getUniqueId(), tag.getId())
                .thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.getPluginManager().callEvent(
                            new PlayerTagChangeEvent(player, previous, tag));
                    plugin.getMessageManager().send(sender, "tag.selected",
                            Map.of("tag", ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType())));
                }));
    }

    private void handleRemove(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().send(sender, "general.player-only");
            return;
        }
        if (!player.hasPermission("tags.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        Tag previous = plugin.getApi().getActiveTag(player);
        // A null ID clears the active tag, and the event is fired with null as the new tag so
        // listeners can tell a removal from a change.
        plugin.getPlayerTagManager().setActiveTag(player.getUniqueId(), null)
                .thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.getPluginManager().callEvent(
                            new PlayerTagChangeEvent(player, previous, null));
                    plugin.getMessageManager().send(sender, "tag.removed");
                }));
    }

    /**
     * Works for console too and only renders the display; it does not check whether the sender
     * could actually use the tag.
     */
    private void handlePreview(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.use")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag preview <tag>"));
            return;
        }
        Tag tag = plugin.getTagManager().get(args[1]);
        if (tag == null) {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", args[1]));
            return;
        }
        // Vista previa: envía el tag renderizado al emisor.
        plugin.getMessageManager().send(sender, "tag.preview",
                Map.of("tag", ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType())));
    }

    /**
     * The player name is matched exactly against online players, so offline players cannot be
     * given tags here. Ownership is recorded in the player tag manager and, when the LuckPerms
     * hook is present and enabled, the tag's permission node is also added.
     */
    private void handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.give")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag give <jugador> <tag>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "general.player-not-found",
                    Map.of("player", args[1]));
            return;
        }
        Tag tag = plugin.getTagManager().get(args[2]);
        if (tag == null) {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", args[2]));
            return;
        }

        plugin.getPlayerTagManager().grantTag(target.getUniqueId(), tag.getId());
        // The null check covers servers where the hook was never created; isEnabled covers a hook
        // that exists but is not active.
        if (plugin.getLuckPermsHook() != null && plugin.getLuckPermsHook().isEnabled()) {
            plugin.getLuckPermsHook().addPermission(target.getUniqueId(), tag.getPermission());
        }

        // Rendered once and reused, so the sender and the target see the same text.
        String renderedTag = ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType());
        plugin.getMessageManager().send(sender, "tag.given",
                Map.of("tag", renderedTag, "player", target.getName()));
        plugin.getMessageManager().send(target, "tag.received", Map.of("tag", renderedTag));
    }

    /**
     * Same flow as select but for another online player, and without the canUseTag check, so the
     * tag is forced even if the target does not own it; the confirmation goes to the issuer, not
     * the target.
     */
    private void handleSet(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.set")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag set <jugador> <tag>"));
            return;
        }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            plugin.getMessageManager().send(sender, "general.player-not-found",
                    Map.of("player", args[1]));
            return;
        }
        Tag tag = plugin.getTagManager().get(args[2]);
        if (tag == null) {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", args[2]));
            return;
        }

        Tag previous = plugin.getApi().getActiveTag(target);
        plugin.getPlayerTagManager().setActiveTag(target.getUniqueId(), tag.getId())
                .thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.getPluginManager().callEvent(
                            new PlayerTagChangeEvent(target, previous, tag));
                    plugin.getMessageManager().send(sender, "tag.set-active",
                            Map.of("tag", ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType()),
                                    "player", target.getName()));
                }));
    }

    /**
     * Needs an ID plus at least one word of text. Example: /tag create vip &6[VIP] Gold gives ID
     * "vip", display "&6[VIP] Gold", format LEGACY and permission node "tags.vip".
     */
    private void handleCreate(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.create")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag create <id> <texto...>"));
            return;
        }
        String id = args[1];
        // Checked before create so the sender gets the specific already-exists message rather than
        // a generic result.
        if (plugin.getTagManager().exists(id)) {
            plugin.getMessageManager().send(sender, "tag.already-exists", Map.of("id", id));
            return;
        }
        // display = concatenación del resto de argumentos
        String display = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        boolean created = plugin.getTagManager().create(
                id, display,
                FormatType.LEGACY,
                "tags." + id);
        // When create returns false, no message is sent to the sender.
        if (created) {
            plugin.getMessageManager().send(sender, "tag.created", Map.of("id", id));
        }
    }

    private void handleDelete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.delete")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 2) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag delete <id>"));
            return;
        }
        // The boolean returned by delete alone decides between the deleted message and
        // unknown-tag; no existence check is made first.
        boolean deleted = plugin.getTagManager().delete(args[1]);
        if (deleted) {
            plugin.getMessageManager().send(sender, "tag.deleted", Map.of("id", args[1]));
        } else {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", args[1]));
        }
    }

    /**
     * Needs an ID, a field and at least one word of value. Example: /tag edit vip display &b[VIP]
     * calls setDisplay("vip", "&b[VIP]").
     */
    private void handleEdit(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.edit")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        // /tag edit <id> <display|permission> <valor...>
        if (args.length < 4) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag edit <id> <display|permission> <valor...>"));
            return;
        }
        String id = args[1];
        if (!plugin.getTagManager().exists(id)) {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", id));
            return;
        }
        // Lowercased so Display and DISPLAY also match.
        String field = args[2].toLowerCase();
        String value = String.join(" ", Arrays.copyOfRange(args, 3, args.length));

        boolean ok = switch (field) {
            case "display"    -> plugin.getTagManager().setDisplay(id, value);
            case "permission" -> plugin.getTagManager().setPermission(id, value);
            // An unknown field name yields false and shows the usage text, the same as a setter
            // that returns false.
            default           -> false;
        };
        if (ok) {
            plugin.getMessageManager().send(sender, "tag.edited",
                    Map.of("id", id, "field", field));
        } else {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag edit <id> <display|permission> <valor...>"));
        }
    }

    /**
     * Rename shares the tags.admin.edit node with edit. A false result from rename is reported as
     * unknown-tag naming the old ID, and success reuses the tag.edited message with the new ID and
     * the field "id".
     */
    private void handleRename(CommandSender sender, String[] args) {
        if (!sender.hasPermission("tags.admin.edit")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        if (args.length < 3) {
            plugin.getMessageManager().send(sender, "general.invalid-usage",
                    Map.of("usage", "/tag rename <id> <nuevo_id>"));
            return;
        }
        boolean ok = plugin.getTagManager().rename(args[1], args[2]);
        if (ok) {
            plugin.getMessageManager().send(sender, "tag.edited",
                    Map.of("id", args[2], "field", "id"));
        } else {
            plugin.getMessageManager().send(sender, "general.unknown-tag", Map.of("tag", args[1]));
        }
    }

    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("tags.admin.reload")) {
            plugin.getMessageManager().send(sender, "general.no-permission");
            return;
        }
        // The success message is sent only after reloadPlugin returns, so the message manager used
        // is the one in place after the reload.
        plugin.reloadPlugin();
        plugin.getMessageManager().send(sender, "general.reload-success");
    }

    // ─────────────────────────────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────────────────────────────

    private Player resolveTargetOrSelf(CommandSender sender, String[] args, int index) {
        // Returns the online player named at args[index] when that argument exists and matches
        // exactly; otherwise it returns the sender if it is a player, else null. Example: console
        // running /tag list Bob while Bob is offline gets null.
        if (args.length > index) {
            Player p = Bukkit.getPlayerExact(args[index]);
            if (p != null) return p;
        }
        return sender instanceof Player player ? player : null;
    }

    /**
     * Lists every command whatever the sender's permissions; each command and description pair
     * fills the help.line template, and the result is parsed as LEGACY like the list entries.
     */
    private void sendHelp(CommandSender sender) {
        plugin.getMessageManager().send(sender, "help.header");
        List<String[]> lines = List.of(
                new String[]{"/tag menu", "Abre el menú interactivo para elegir tu tag"},
                new String[]{"/tag list", "Muestra tus tags disponibles"},
                new String[]{"/tag select <tag>", "Selecciona un tag"},
                new String[]{"/tag remove", "Quita tu tag activo"},
                new String[]{"/tag preview <tag>", "Muestra una vista previa de un tag"},
                new String[]{"/tag staff", "Abre el panel de staff para gestionar jugadores"},
                new String[]{"/tag give <jugador> <tag>", "Da un tag a un jugador"},
                new String[]{"/tag set <jugador> <tag>", "Fuerza el tag activo de un jugador"},
                new String[]{"/tag create <id> <texto>", "Crea un nuevo tag"},
                new String[]{"/tag delete <id>", "Elimina un tag"},
                new String[]{"/tag edit <id> <campo> <valor>", "Edita un tag"},
                new String[]{"/tag rename <id> <nuevo_id>", "Renombra un tag"},
                new String[]{"/tag reload", "Recarga la configuración"}
        );
        for (String[] line : lines) {
            sender.sendMessage(ColorUtil.toComponent(
                    plugin.getMessageManager().format("help.line",
                            Map.of("command", line[0], "description", line[1])),
                    FormatType.LEGACY));
        }
    }

    /**
     * Completion depends on the argument position. The first argument merges the player and admin
     * subcommand lists. The second offers tag IDs or online player names depending on the
     * subcommand, and the third offers tag IDs for give and set or the field names for edit. Any
     * other position returns an empty list. Example: an admin typing "/tag ed" gets only "edit".
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>();
        if (args.length == 1) {
            options.addAll(PLAYER_SUBCOMMANDS);
            if (sender.hasPermission("tags.admin")) {
                options.addAll(ADMIN_SUBCOMMANDS);
            }
            return filter(options, args[0]);
        }
        // Reached only with at least two arguments, so args[0] exists and args[1] is the one being
        // typed.
        String sub = args[0].toLowerCase();
        if (args.length == 2) {
            return switch (sub) {
                case "select", "preview", "delete", "edit", "rename", "create" ->
                        filter(plugin.getTagManager().getAll().stream().map(Tag::getId).toList(), args[1]);
                case "give", "set" ->
                        filter(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
                default -> options;
            };
        }
        if (args.length == 3) {
            return switch (sub) {
                case "give", "set" ->
                        filter(plugin.getTagManager().getAll().stream().map(Tag::getId).toList(), args[2]);
                case "edit" ->
                        filter(List.of("display", "permission"), args[2]);
                default -> options;
            };
        }
        return options;
    }

    /**
     * Case-insensitive prefix match that keeps the input order and returns a new list; an empty
     * current string matches everything, so pressing tab right after a space lists every
     * candidate.
     */
    private List<String> filter(List<String> options, String current) {
        String lower = current.toLowerCase();
        return options.stream()
                .filter(o -> o.toLowerCase().startsWith(lower))
                .collect(Collectors.toList());
    }
}
