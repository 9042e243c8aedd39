package com.telnetor.manager;

import com.telnetor.TelneTor;
import com.telnetor.model.FormatType;
import com.telnetor.util.ColorUtil;

import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * Mensajes del archivo de idioma activo, con placeholders {@code %nombre%}.
 */
public class MessageManager {

    private final TelneTor plugin;

    public MessageManager(TelneTor plugin) {
        this.plugin = plugin;
    }

    /**
     * The text at that key, with each %name% replaced from the map. The messages file is read
     * through ConfigManager at each call, so /tag reload takes effect. A missing key gives the key.
     */
    public String format(String key, Map<String, String> placeholders) {
        String text = plugin.getConfigManager().getMessagesConfig().getString(key, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("%" + entry.getKey() + "%", entry.getValue());
        }
        return text;
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(ColorUtil.toComponent(format(key, placeholders), FormatType.LEGACY));
    }
}
