// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.inventory;

import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    public ItemMeta getItemMeta() {
        // Once set, the same meta object is returned, while Bukkit hands out a copy on each call.
        if (meta != null) return meta;
        return new ItemMeta() {
            private Component displayName;
            private List<Component> lore;

            public Component displayName() { return displayName; }
            public void displayName(Component displayName) { this.displayName = displayName; }
            public List<Component> lore() { return lore; }
            public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : List.copyOf(lore); }
        };
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }
}
