// Stand-in for the Paper API (stubs/, kept out of the plugin jar).
package org.bukkit.command;

public abstract class Command {
    protected Command(String name) {}

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
}
