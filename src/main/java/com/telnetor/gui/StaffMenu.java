/*
 * Lists the online players as heads in a paged menu, using a snapshot copied when the menu is
 * built. A click opens that player's tag menu at its first page for the staff member who clicked.
 * Changing page builds a new StaffMenu, which takes a fresh snapshot of who is online.
 */
package com.telnetor.gui;

import com.telnetor.TelneTor;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Panel de staff: una cabeza por jugador conectado; al pulsarla se abre el menú de tags de ese
 * jugador.
 */
public class StaffMenu extends PagedMenu<Player> {

    private final Player viewer;

    public StaffMenu(TelneTor plugin, Player viewer, int page) {
        // The title uses page + 1, so the first page (0) is shown as 1.
        super(plugin, "menu.staff-title", Map.of("page", String.valueOf(page + 1)),
                List.copyOf(Bukkit.getOnlinePlayers()), page);
        this.viewer = viewer;
    }

    @Override
    protected ItemStack icon(Player player) {
        return item(Material.PLAYER_HEAD, Map.of("player", player.getName()), "menu.player-name", "menu.player-lore");
    }

    @Override
    protected void click(Player staff, Player target) {
        new TagMenu(plugin, target, 0).open(staff);
    }

    @Override
    protected PagedMenu<Player> atPage(int page) {
        return new StaffMenu(plugin, viewer, page);
    }
}
