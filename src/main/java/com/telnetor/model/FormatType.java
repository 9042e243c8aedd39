package com.telnetor.model;

/**
 * Formato del texto de un tag: códigos legacy ({@code &c}, {@code &#rrggbb}) o MiniMessage.
 */
public enum FormatType {
    LEGACY,
    MINIMESSAGE;

    /** Matches a name in any case; null or an unknown name gives the default. */
    public static FormatType fromString(String name, FormatType def) {
        if (name == null) return def;
        for (FormatType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) return type;
        }
        return def;
    }
}
