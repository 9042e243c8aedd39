/*
 * Holds one chat tag's id, display text, text format and required permission. The id and format
 * are fixed when the tag is built, while the display and permission can be replaced later through
 * the setters.
 */
package com.telnetor.model;

/**
 * Un tag de chat: id (siempre en minúsculas), texto, formato y permiso necesario.
 */
public class Tag {

    private final String id;
    private String display;
    private final FormatType formatType;
    /**
     * The LuckPerms hook adds no node when this is null or blank.
     */
    private String permission;

    public Tag(String id, String display, FormatType formatType, String permission) {
        this.id = id;
        this.display = display;
        this.formatType = formatType;
        this.permission = permission;
    }

    public String getId() { return id; }
    public String getDisplay() { return display; }
    public FormatType getFormatType() { return formatType; }
    public String getPermission() { return permission; }

    public void setDisplay(String display) { this.display = display; }
    public void setPermission(String permission) { this.permission = permission; }
}
