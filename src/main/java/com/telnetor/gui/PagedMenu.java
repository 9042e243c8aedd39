/*
 * Base for 54-slot chest menus that list entries one page at a time: slots 0-44 hold entries and
 * the bottom row holds the previous and next arrows. Subclasses supply the icon for an entry, the
 * action for a click on it, and a copy of the same menu at another page. open fills the inventory
 * and shows it, and handleClick maps a raw slot back to an entry or a page change. Each page is a
 * separate menu object with its own inventory, built by atPage, and the menu is its inventory's
 * holder so that click handling can find it.
 */
package com.telnetor.gui;

import com.telnetor.TelneTor;
import com.telnetor.model.FormatType;
import com.telnetor.util.ColorUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Base de los menús paginados: 45 entradas por página y, en la última fila, anterior y
 * siguiente. El menú es el InventoryHolder de su inventario, así GuiListener le pasa los clics.
 */
public abstract class PagedMenu<T> implements InventoryHolder {

    /**
     * Entries per page: the top five rows of nine slots.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * The first and last slots of the bottom row.
     */
    private static final int PREVIOUS = 45;
    private static final int NEXT = 53;

    protected final TelneTor plugin;
    private final List<T> entries;
    private final int page;
    private final Inventory inventory;

    protected PagedMenu(TelneTor plugin, String titleKey, Map<String, String> placeholders, List<T> entries, int page) {
        this.plugin = plugin;
        this.entries = entries;
        this.page = page;
        // Passing this as the holder lets a click listener recognise the inventory and call
        // handleClick.
        this.inventory = Bukkit.createInventory(this, 54, message(titleKey, placeholders));
    }

    /** Item shown for one entry. */
    protected abstract ItemStack icon(T entry);

    /** A click on one entry. */
    protected abstract void click(Player viewer, T entry);

    /** The same menu at another page. */
    protected abstract PagedMenu<T> atPage(int page);

    public void open(Player viewer) {
        // Entry index is page * 45 + slot. With 50 entries, page 0 fills slots 0-44 with entries
        // 0-44, and page 1 fills slots 0-4 with entries 45-49 before the loop stops at the end of
        // the list.
        for (int slot = 0; slot < PAGE_SIZE && page * PAGE_SIZE + slot < entries.size(); slot++) {
            inventory.setItem(slot, icon(entries.get(page * PAGE_SIZE + slot)));
        }
        if (page > 0) inventory.setItem(PREVIOUS, item(Material.ARROW, Map.of(), "menu.previous"));
        if (hasNextPage()) inventory.setItem(NEXT, item(Material.ARROW, Map.of(), "menu.next"));
        viewer.openInventory(inventory);
    }

    public void handleClick(Player viewer, int slot) {
        // A raw slot at or above 54, which is in the viewer's own inventory, or below zero matches
        // no branch and does nothing.
        int index = page * PAGE_SIZE + slot;
        if (slot == PREVIOUS && page > 0) atPage(page - 1).open(viewer);
        else if (slot == NEXT && hasNextPage()) atPage(page + 1).open(viewer);
        else if (slot >= 0 && slot < PAGE_SIZE && index < entries.size()) click(viewer, entries.get(index));
    }

    private boolean hasNextPage() {
        // With exactly 45 entries, (0 + 1) * 45 < 45 is false, so a single full page shows no next
        // arrow; with 46 entries it is true.
        return (page + 1) * PAGE_SIZE < entries.size();
    }

    /** An item named, and described line by line, by the messages at those keys. */
    protected ItemStack item(Material material, Map<String, String> placeholders, String nameKey, String... loreKeys) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(message(nameKey, placeholders));
        if (loreKeys.length > 0) {
            meta.lore(Arrays.stream(loreKeys).map(key -> message(key, placeholders)).toList());
        }
        item.setItemMeta(meta);
        return item;
    }

    private Component message(String key, Map<String, String> placeholders) {
        return ColorUtil.toComponent(plugin.getMessageManager().format(key, placeholders), FormatType.LEGACY);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
