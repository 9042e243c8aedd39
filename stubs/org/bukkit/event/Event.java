// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
