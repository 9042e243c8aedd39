// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
