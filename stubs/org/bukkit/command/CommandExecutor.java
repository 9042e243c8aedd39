// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
