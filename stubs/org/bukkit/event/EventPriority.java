// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.event;

public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
