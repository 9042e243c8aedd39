/*
 * Rewrites each public chat line: it reads the sender's active tag id from the in-memory cache,
 * resolves it through the tag registry and renders it as legacy text, fills %tag% and %player%
 * into the configured chat-format, parses that, then swaps in the sender's message as plain text.
 * The finished component is handed to the event as its renderer.
 */
package com.telnetor.listener;

import com.telnetor.TelneTor;
import com.telnetor.model.FormatType;
import com.telnetor.model.Tag;
import com.telnetor.util.ColorUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Injects the player's active tag before their name in the public chat.
 */
public class ChatListener implements Listener {

    private final TelneTor plugin;

    public ChatListener(TelneTor plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();

        // Reads only the cache filled when the player joins, so the async chat thread never waits
        // on storage; null when no active tag is cached.
        String tagId = plugin.getPlayerTagManager().getCachedActiveTagId(player.getUniqueId());
        Tag tag = tagId == null ? null : plugin.getTagManager().get(tagId);
        // An id that no longer resolves, for example after the tag was deleted, gives empty tag
        // text, the same as having no tag.
        String tagText = tag == null ? "" : ColorUtil.toLegacyString(tag.getDisplay(), tag.getFormatType());

        String format = plugin.getConfigManager().getConfig().getString("chat-format", "%tag% &f%player%&7: &f%message%");

        String messagePlain = plainTextOf(event.message());

        String rendered = format
                .replace("%tag%", tagText.isEmpty() ? "" : tagText + " ")
                .replace("%player%", player.getName());

        // The player's text goes in after parsing, so its '&' codes stay literal and it keeps the
        // style that chat-format gives %message%.
        Component finalComponent = ColorUtil.toComponent(rendered, FormatType.LEGACY)
                .replaceText(text -> text.matchLiteral("%message%").replacement(messagePlain));
        // Every viewer gets the same prebuilt component, because the renderer ignores all four of
        // its arguments.
        event.renderer((source, sourceDisplayName, message, viewer) -> finalComponent);
    }

    private String plainTextOf(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
