// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit;

public enum Material {
    ARROW, BARRIER, NAME_TAG, PLAYER_HEAD
}
