package com.telnetor.gui;

import com.telnetor.TelneTor;
import com.telnetor.api.event.PlayerTagChangeEvent;
import com.telnetor.model.Tag;
import com.telnetor.util.ColorUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Menú de los tags que puede usar un jugador. Quien lo ve puede ser el propio jugador o un
 * miembro del staff que lo abrió desde {@link StaffMenu}.
 */
public class TagMenu extends PagedMenu<Tag> {

    private static final int REMOVE = 49;

    private final Player player;

    public TagMenu(TelneTor plugin, Player player, int page) {
        super(plugin, "menu.tags-title", Map.of("player", player.getName(), "page", String.valueOf(page + 1)),
                plugin.getTagManager().getAvailableFor(player), page);
        this.player = player;
    }

    @Override
    public void open(Player viewer) {
        getInventory().setItem(REMOVE, item(Material.BARRIER, Map.of(), "menu.remove"));
        super.open(viewer);
    }

    @Override
    public void handleClick(Player viewer, int slot) {
        if (slot == REMOVE) apply(viewer, null);
        else super.handleClick(viewer, slot);
    }

    @Override
    protected ItemStack icon(Tag tag) {
        return item(Material.NAME_TAG, Map.of("tag", ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType()),
                "id", tag.getId()), "menu.tag-name", "menu.tag-lore");
    }

    @Override
    protected void click(Player viewer, Tag tag) {
        apply(viewer, tag);
    }

    @Override
    protected PagedMenu<Tag> atPage(int page) {
        return new TagMenu(plugin, player, page);
    }

    /**
     * Sets (or, with null, clears) the player's tag as /tag select, /tag set and /tag remove do:
     * the cache and storage first, then the event and the reply on the main thread.
     */
    private void apply(Player viewer, Tag tag) {
        viewer.closeInventory();
        Tag previous = plugin.getApi().getActiveTag(player);
        plugin.getPlayerTagManager().setActiveTag(player.getUniqueId(), tag == null ? null : tag.getId())
                .thenRun(() -> Bukkit.getScheduler().runTask(plugin, () -> {
                    Bukkit.getPluginManager().callEvent(new PlayerTagChangeEvent(player, previous, tag));
                    String key = tag == null ? (viewer == player ? "tag.removed" : "tag.removed-other")
                            : (viewer == player ? "tag.selected" : "tag.set-active");
                    plugin.getMessageManager().send(viewer, key, Map.of("player", player.getName(), "tag",
                            tag == null ? "" : ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType())));
                }));
    }
}
