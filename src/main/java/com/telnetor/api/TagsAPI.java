package com.telnetor.api;

import com.telnetor.model.Tag;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

/**
 * API publica para integrar plugins externos de chat con el sistema de tags.
 *
 * Se registra como servicio en el ServicesManager de Bukkit:
 *
 * RegisteredServiceProvider<TagsAPI> provider = Bukkit.getServicesManager()
 * .getRegistration(TagsAPI.class);
 */
public interface TagsAPI {

    /** Devuelve el tag activo del jugador desde la cache (no bloquea). */
    Tag getActiveTag(Player player);

    /** Id del tag activo del jugador (asincrono). */
    CompletableFuture<String> getActiveTagId(UUID uuid);

    /** Asigna un tag a un jugador. */
    CompletableFuture<Boolean> setActiveTag(Player player, String tagId);

    /** Limpia el tag del jugador. */
    CompletableFuture<Void> clearActiveTag(Player player);

    /** Registra un tag nuevo por API (tipo LEGACY). */
    boolean registerTag(String id, String display, String permission);

    /** Elimina un tag por id. */
    boolean unregisterTag(String id);

    /** Lista todos los tags registrados. */
    Collection<Tag> getRegisteredTags();

    /** Obtiene un tag por id. */
    Tag getTag(String id);

    /** Verifica si un jugador tiene permiso para usar un tag. */
    boolean canUseTag(Player player, String tagId);
}
