// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.net.URLClassLoader;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * Reads plugin.yml on construction; disabling runs no hook, whereas Bukkit's setEnabled(false)
 * calls onDisable.
 */
public class JavaPlugin {

    private final PluginDescriptionFile description =
            new PluginDescriptionFile(((URLClassLoader) getClass().getClassLoader()).findResource("plugin.yml"));
    private boolean enabled;

    public Server getServer() {
        return Bukkit.getServer();
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Command getCommand(String name) {
        return getServer().getPluginCommand(name);
    }

    public void onEnable() {
    }

    public final void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                onEnable();
            }
        }
    }
}
