/*
 * Implements the public tag API by delegating to the plugin's TagManager for tag definitions and
 * its PlayerTagManager for each player's selection, fetched from the plugin on every call. Setting
 * or clearing a tag first captures the previous tag from the cache, then fires
 * PlayerTagChangeEvent once the manager's future completes.
 */
package com.telnetor.api;

import com.telnetor.TelneTor;
import com.telnetor.api.event.PlayerTagChangeEvent;
import com.telnetor.model.FormatType;
import com.telnetor.model.Tag;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;

/**
 * Implementacion por defecto de {@link TagsAPI}. Delega en los managers
 * internos y dispara {@link PlayerTagChangeEvent} al cambiar un tag.
 */
public class TagsAPIImpl implements TagsAPI {

    private final TelneTor plugin;

    public TagsAPIImpl(TelneTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public Tag getActiveTag(Player player) {
        // Reads only the cached id, so this does not block; it returns null when nothing is cached
        // or the cached id no longer matches a defined tag.
        String id = plugin.getPlayerTagManager().getCachedActiveTagId(player.getUniqueId());
        return id == null ? null : plugin.getTagManager().get(id);
    }

    @Override
    public CompletableFuture<String> getActiveTagId(UUID uuid) {
        return plugin.getPlayerTagManager().getActiveTagId(uuid);
    }

    @Override
    public CompletableFuture<Boolean> setActiveTag(Player player, String tagId) {
        Tag tag = plugin.getTagManager().get(tagId);
        // An unknown id completes immediately with false, without a write or an event.
        if (tag == null) return CompletableFuture.completedFuture(false);

        // Captured before the write so the event can report the old tag after the cache changes.
        Tag previous = getActiveTag(player);
        return plugin.getPlayerTagManager().setActiveTag(player.getUniqueId(), tag.getId())
                .thenApply(v -> {
                    // thenApply runs this on the thread that completes the manager's future, or on
                    // the caller if it is already complete.
                    plugin.getServer().getPluginManager().callEvent(new PlayerTagChangeEvent(player, previous, tag));
                    return true;
                });
    }

    @Override
    public CompletableFuture<Void> clearActiveTag(Player player) {
        Tag previous = getActiveTag(player);
        // Passing a null id clears the selection; the event then carries a null new tag.
        return plugin.getPlayerTagManager().setActiveTag(player.getUniqueId(), null)
                .thenAccept(v -> plugin.getServer().getPluginManager()
                        .callEvent(new PlayerTagChangeEvent(player, previous, null)));
    }

    @Override
    public boolean registerTag(String id, String display, String permission) {
        // Tags registered through the API always use LEGACY format.
        return plugin.getTagManager().create(id, display, FormatType.LEGACY, permission);
    }

    @Override
    public boolean unregisterTag(String id) {
        return plugin.getTagManager().delete(id);
    }

    @Override
    public Collection<Tag> getRegisteredTags() {
        return plugin.getTagManager().getAll();
    }

    @Override
    public Tag getTag(String id) {
        return plugin.getTagManager().get(id);
    }

    @Override
    public boolean canUseTag(Player player, String tagId) {
        Tag tag = plugin.getTagManager().get(tagId);
        if (tag == null) return false;
        // A null or blank permission lets anyone use the tag; otherwise the player must hold that
        // permission.
        return tag.getPermission() == null || tag.getPermission().isBlank()
                || player.hasPermission(tag.getPermission());
    }
}
