// Stand-in for Bukkit's help map: a command's help topic is the command itself.
package org.bukkit.help;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;

public class HelpMap {

    public Command getHelpTopic(String name) {
        return Bukkit.getServer().getPluginCommand(name);
    }
}
