// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.inventory;

public interface Inventory {
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    InventoryHolder getHolder();
}
