/*
 * Entry point of a Bukkit plugin for a rank system. Both YAML files are loaded into public static
 * fields when the class loads, and the rank API and the command class read and write those same
 * objects. On enable it starts a Metrics instance and gives every rank an empty default entry in
 * the users file. It then builds the rank permission map from that file, publishes the static
 * instance and API, registers the join listener and the ranks command, and finally writes the
 * config defaults and saves both files.
 */
package de.caldatec.rang;

import de.caldatec.rang.api.RangAPI;
import de.caldatec.rang.api.commands.Commands;
import de.caldatec.rang.enums.Ranks;
import de.caldatec.rang.listener.JoinListener;
import de.caldatec.rang.stats.Metrics;

import java.io.File;
import java.io.IOException;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.defaults.HelpCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Rang
  extends JavaPlugin
{
  /**
   * Set only in onEnable, so getInstance returns null before the plugin is enabled.
   */
  static Rang instance;
  static PluginManager pluginManager;
  static RangAPI rangAPI;
  public static String PREFIX = "§7» §eRanks§8:";
  private String loadedRangs = "§cNONE";
  public static File file = new File("plugins/Ranks", "config.yml");
  /**
   * Loaded once when the class loads; until the save at the end of onEnable creates the file, this
   * configuration starts empty.
   */
  public static FileConfiguration cfg = YamlConfiguration.loadConfiguration(file);
  public static File usersFile = new File("plugins/Ranks", "Users.yml");
  public static FileConfiguration rcfg = YamlConfiguration.loadConfiguration(usersFile);
  
  public static Rang getInstance()
  {
    if (instance != null) {
      return instance;
    }
    return null;
  }
  
  public ConsoleCommandSender getConsole()
  {
    return getServer().getConsoleSender();
  }
  
  public static RangAPI getRangAPI()
  {
    return rangAPI;
  }
  
  public static PluginManager getPluginManager()
  {
    return pluginManager;
  }
  
  public void registerCommand(String cmd, CommandExecutor executor)
  {
    // The command must be declared in the plugin descriptor, otherwise getCommand returns null
    // here.
    getCommand(cmd).setExecutor(executor);
  }
  
  public void onEnable()
  {
    try
    {
      Metrics metrics = new Metrics(this);
      metrics.start();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    for (Ranks rank : Ranks.values())
    {
      if (rank != null) {
        // The first rank strips the NONE marker and each rank name is appended, so ranks A and B
        // give " | A | B".
        this.loadedRangs = (this.loadedRangs.replace("§cNONE", "") + " | " + rank.name());
      }
      // With this empty-string default, getString returns "" instead of null for ranks with no
      // saved permissions, and initRanks relies on that, so this loop must run before it.
      rcfg.addDefault(rank.name(), "");
    }
    RangAPI.initRanks();
    instance = this;
    rangAPI = new RangAPI();
    pluginManager = Bukkit.getPluginManager();
    getConsole().sendMessage(PREFIX + " §aSystem loaded. §7(§5" + this.loadedRangs + " | §7)");
    getConsole().sendMessage(PREFIX + " §3Developed by ExampleDev | _sampledev");
    getPluginManager().registerEvents(new JoinListener(), this);
    registerCommand("Ranks", new Commands());
    new Commands();
    new HelpCommand();
    

    cfg.options().header("Plugin developed by ExampleDev.");
    cfg.options().header(cfg.options().header() + 
      "\n Ohne Rang Farbe: %rangcolor% weg lassen. \n Keine Messages: NONE \nJoin Permissions: Beim Joinen jeweiligen Nachricht senden \nRang: \nKick: Kickt Spieler wenn er einen neuen Rang bekommt.");
    
    cfg.addDefault("join.message", "%rangcolor% %player% &6hat den Server betreten!");
    cfg.addDefault("leave.message", "%rangcolor% %player% &chat den Server verlassen!");
    cfg.addDefault("rang.kick", false);
    cfg.addDefault("join.permissionmessage", false);
    cfg.addDefault("join.permmessage", "&5Deine Rechte wurden dir zugeteilt!");
    cfg.addDefault("main.prefix", PREFIX);
    rcfg.options().header("Plugin developed by ExampleDev. \nDatenbank: Ränge \nDatenbank: Permissions \n Datenbank: Spieler-Gruppen");
    
    rcfg.options().copyDefaults(true);
    // With copyDefaults on, the saves below write any missing default keys into the files and keep
    // values that are already there.
    cfg.options().copyDefaults(true);
    try
    {
      cfg.save(file);
      rcfg.save(usersFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  static FileConfiguration getCfg()
  {
    return cfg;
  }
}
