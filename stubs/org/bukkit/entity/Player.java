// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
}
