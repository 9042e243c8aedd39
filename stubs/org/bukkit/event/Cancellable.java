// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.event;

public interface Cancellable {
    boolean isCancelled();
    void setCancelled(boolean cancel);
}
