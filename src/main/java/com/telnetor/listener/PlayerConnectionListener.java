/*
 * Keeps the player tag cache in step with who is online: on join it asks the player tag manager to
 * load that player's data by UUID, and on quit to drop it.
 */
package com.telnetor.listener;

import com.telnetor.TelneTor;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Carga el tag activo en la cache al entrar y lo descarta al salir.
 */
public class PlayerConnectionListener implements Listener {

    private final TelneTor plugin;

    public PlayerConnectionListener(TelneTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        plugin.getPlayerTagManager().loadPlayer(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getPlayerTagManager().unloadPlayer(event.getPlayer().getUniqueId());
    }
}
