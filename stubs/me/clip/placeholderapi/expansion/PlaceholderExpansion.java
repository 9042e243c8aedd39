// Stand-in (stubs/) for PlaceholderAPI's expansion base class, not in the plugin jar.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();

    /** Null leaves the placeholder as it was written. */
    public String onPlaceholderRequest(Player player, String params) { return null; }

    public boolean register() {
        return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(), this) == null;
    }
}
