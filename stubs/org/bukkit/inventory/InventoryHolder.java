// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}
