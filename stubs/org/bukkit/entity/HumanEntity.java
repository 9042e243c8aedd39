// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity {
    UUID getUniqueId();
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
}
