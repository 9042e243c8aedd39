package com.telnetor.util;

import com.telnetor.model.FormatType;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Conversión de textos de tags entre legacy ({@code &} y {@code &#rrggbb}), MiniMessage y componentes.
 */
public final class ColorUtil {

    private static final LegacyComponentSerializer LEGACY =
            LegacyComponentSerializer.builder().character('&').hexColors().build();
    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    private ColorUtil() {}

    /** Parses the text in its format into a component. */
    public static Component toComponent(String text, FormatType type) {
        return type == FormatType.MINIMESSAGE ? MINI_MESSAGE.deserialize(text) : LEGACY.deserialize(text);
    }

    /** The text as a legacy string with {@code &} codes; a LEGACY text is already one. */
    public static String toLegacyString(String text, FormatType type) {
        return type == FormatType.MINIMESSAGE ? LEGACY.serialize(MINI_MESSAGE.deserialize(text)) : text;
    }
}
