// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {
    String getName();
    Logger getLogger();
    void onEnable();
    void onDisable();
}
