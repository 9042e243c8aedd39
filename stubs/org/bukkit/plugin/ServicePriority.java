// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
