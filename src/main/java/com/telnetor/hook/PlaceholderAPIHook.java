package com.telnetor.hook;

import com.telnetor.TelneTor;
import com.telnetor.model.Tag;
import com.telnetor.util.ColorUtil;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

/**
 * Expansión de PlaceholderAPI: {@code %tagsplugin_tag%} da el tag activo del jugador.
 */
public class PlaceholderAPIHook extends PlaceholderExpansion {

    private final TelneTor plugin;

    public PlaceholderAPIHook(TelneTor plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() { return "tagsplugin"; }

    @Override
    public String getAuthor() { return "TelneTor"; }

    @Override
    public String getVersion() { return plugin.getDescription().getVersion(); }

    /** The active tag as a legacy string from the cache, empty when none; other params are unknown (null). */
    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (player == null || !params.equalsIgnoreCase("tag")) return null;
        Tag tag = plugin.getApi().getActiveTag(player);
        return tag == null ? "" : ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType());
    }
}
