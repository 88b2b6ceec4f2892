// Stand-in for Bukkit's HelpCommand.
package org.bukkit.command.defaults;

public class HelpCommand {
}
