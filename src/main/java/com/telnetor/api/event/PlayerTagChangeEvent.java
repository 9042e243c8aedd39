package com.telnetor.api.event;

import com.telnetor.model.Tag;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Evento disparado cuando cambia el tag activo de un jugador.
 *
 * Otros plugins pueden escucharlo para sincronizar su propio formato de chat.
 */
public class PlayerTagChangeEvent extends Event {

    /**
     * Bukkit requires one static HandlerList shared by every instance of the event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Tag previousTag;
    private final Tag newTag;

    /**
     * @param player      jugador afectado
     * @param previousTag tag anterior (null si ninguno)
     * @param newTag      tag nuevo (null si se quito el tag)
     */
    public PlayerTagChangeEvent(Player player, @Nullable Tag previousTag, @Nullable Tag newTag) {
        // Built with the no-argument Event constructor, so the event is synchronous.
        this.player = player;
        this.previousTag = previousTag;
        this.newTag = newTag;
    }

    public Player getPlayer() { return player; }

    @Nullable
    public Tag getPreviousTag() { return previousTag; }

    @Nullable
    public Tag getNewTag() { return newTag; }

    @NotNull
    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method by name when registering listeners.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
