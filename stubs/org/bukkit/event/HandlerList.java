// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.event;

/** The stand-in's PluginManager keeps the handlers itself; events only need an instance to return. */
public class HandlerList {
}
