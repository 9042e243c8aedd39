package com.telnetor.listener;

import com.telnetor.gui.PagedMenu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Clics en los menús del plugin: nada se puede sacar, y el clic pasa al menú.
 */
public class GuiListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof PagedMenu<?> menu)) return;
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player) {
            menu.handleClick(player, event.getRawSlot());
        }
    }
}
