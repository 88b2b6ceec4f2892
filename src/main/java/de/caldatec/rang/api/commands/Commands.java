/*
 * Handles the ranks command for players with the ranks.admin permission; console senders are
 * refused, and other players get a generic command-not-found reply. The first argument picks the
 * subcommand and the argument count must match exactly, otherwise control falls through to the
 * invalid-arguments message at the end. Each rank subcommand matches the given name
 * case-insensitively against all Ranks values and hands changes to RangAPI, which updates memory
 * and the users file.
 */
package de.caldatec.rang.api.commands;

import de.caldatec.rang.Rang;
import de.caldatec.rang.api.RangAPI;
import de.caldatec.rang.enums.Ranks;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Commands
  implements CommandExecutor
{
  /**
   * Prefix of the reply sent to players who lack the admin permission.
   */
  String systemPREFIX = "§8SYSTEM§9:";
  
  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
  {
    if (!(sender instanceof Player))
    {
      sender.sendMessage(Rang.PREFIX + " §cDu bist kein Spieler!");
      return true;
    }
    Player p = (Player)sender;
    if (!p.hasPermission("ranks.admin"))
    {
      Bukkit.getHelpMap().getHelpTopic("ranks");
      p.sendMessage(this.systemPREFIX + " §cCommand wurde nicht gefunden!");
      return true;
    }
    // With no arguments the usage list is shown rather than an error.
    if (args.length == 0)
    {
      p.sendMessage("§7§m---------]--------------------------------------------------------[----------");
      p.sendMessage(Rang.PREFIX + " §5/ranks set <Spielername> <Rang> §7- §5Setzt Spieler den Rang.");
      p.sendMessage(Rang.PREFIX + " §5/ranks addpermission <Rang> <Permission> §7- §5Fügt Rechte hinzu.");
      p.sendMessage(Rang.PREFIX + " §5/ranks delpermission <Rang> <Permission> §7- §5Entfernt Rechte.");
      p.sendMessage(Rang.PREFIX + " §5/ranks getpermission <Rang> §7- §5Zeit Rechte des Ranges an.");
      p.sendMessage(Rang.PREFIX + " §5/ranks list §7- §5Listet alle Ränge auf.");
      p.sendMessage(Rang.PREFIX + " §5/ranks info <Rang> §7- §5Zeigt Ranginfos an.");
      p.sendMessage(Rang.PREFIX + " §5/ranks infogui §7- §5Erleichterte Info.");
      p.sendMessage(Rang.PREFIX + " §5/ranks reload §7- §5Lädt das (Plugin) neu.");
      p.sendMessage("§7§m---------]--------------------------------------------------------[----------");
      return true;
    }
    // The player name is used as typed and need not belong to an online player; setRank still
    // records the rank for that name.
    if ((args[0].equalsIgnoreCase("set")) && (args.length == 3))
    {
      String playerName = args[1];
      String rankName = args[2];

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        if (rankName.equalsIgnoreCase(rangName))
        {
          p.sendMessage(Rang.PREFIX + " §eDu hast dem Spieler §3" + playerName + " §eden Rang §3" + rankName.toUpperCase() + " §ezugewiesen.");
          // The kick only happens when the player is online and rang.kick is true in the config,
          // and it runs before setRank.
          if ((Bukkit.getPlayer(playerName) != null) && (Rang.cfg.getBoolean("rang.kick"))) {
            Bukkit.getPlayer(playerName).kickPlayer(
              "§5Du hast einen neuen Rang§7: §c\n" + rankName);
          }
          RangAPI.setRank(rank, playerName);
          return true;
        }
      }
      p.sendMessage(Rang.PREFIX + " §cRang wurde nicht gefunden.");
      // Unlike the other branches this returns false, so Bukkit also shows the command's usage
      // text.
      return false;
    }
    if ((args[0].equalsIgnoreCase("addpermission")) && (args.length == 3))
    {
      String rankName = args[1];
      String permission = args[2];

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        if (rankName.equalsIgnoreCase(rangName))
        {
          // Checked first so that the same permission, in any letter case, is never appended
          // twice.
          if (RangAPI.hasPermission(rank, permission))
          {
            p.sendMessage(Rang.PREFIX + " §cDer Rang §3" + rankName + " §chat bereits die Rechte!");
            return true;
          }
          p.sendMessage(Rang.PREFIX + " §aDu hast dem Rang §3" + rankName + " §adie Permission hinzugefügt.");
          RangAPI.addPermission(rank, permission);
          return true;
        }
      }
      p.sendMessage(Rang.PREFIX + " §cRang wurde nicht gefunden.");
      return true;
    }
    if ((args[0].equalsIgnoreCase("delpermission")) && (args.length == 3))
    {
      String rankName = args[1];
      String permission = args[2];

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        if (rankName.equalsIgnoreCase(rangName))
        {
          // Removal is only attempted when hasPermission finds the entry, ignoring case.
          if (!RangAPI.hasPermission(rank, permission))
          {
            p.sendMessage(Rang.PREFIX + " §cDer Rang §3" + rankName + " §chat nicht die Rechte!");
            return true;
          }
          p.sendMessage(Rang.PREFIX + " §aDu hast dem Rang §3" + rankName + " §adie Permission genommen.");
          RangAPI.removePermission(rank, permission);
          return true;
        }
      }
      p.sendMessage(Rang.PREFIX + " §cRang wurde nicht gefunden.");
      return true;
    }
    if ((args[0].equalsIgnoreCase("getpermission")) && (args.length == 2))
    {
      String rankName = args[1];

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        if (rankName.equalsIgnoreCase(rangName))
        {
          // The rank's text is treated as a bracketed list: "[]" means none, and brackets are
          // stripped from each comma piece, so "[a, b]" prints "a" and " b".
          if (rank.getPermission().equalsIgnoreCase("[]"))
          {
            p.sendMessage(Rang.PREFIX + " §cDer Rang §3" + rangName + " §chat keine Rechte!");
            return true;
          }
          p.sendMessage(Rang.PREFIX + " §aDer Rang §3" + rangName + " §ahat folgende Rechte§7:");
          for (String rechte : rank.getPermission().split(",")) {
            p.sendMessage("§7» §e" + rechte.replace("[", "").replace("]", ""));
          }
          return true;
        }
      }
      p.sendMessage(Rang.PREFIX + " §cRang wurde nicht gefunden.");
      return true;
    }
    if ((args[0].equalsIgnoreCase("list")) && (args.length == 1))
    {
      p.sendMessage(Rang.PREFIX + " §3Es gibt folgende Ränge§7:");

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        // Each name is printed in its rank's color, which is joined directly into the message.
        p.sendMessage("§7» " + rank.getColor() + rangName);
      }
      return true;
    }
    if ((args[0].equalsIgnoreCase("info")) && (args.length == 2))
    {
      String rankName = args[1];

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        if (rankName.equalsIgnoreCase(rangName))
        {
          p.sendMessage(Rang.PREFIX + " §aRanginfos von Rang §3" + rangName + "§7:");
          p.sendMessage("§7» §eRang-Name §f" + rangName);
          p.sendMessage("§7» §eFarbe " + rank.getColor() + rank.getColor().name());
          p.sendMessage("§7» §eRechte§7: ");
          // Uses the same bracket handling as getpermission; the name and color lines are sent
          // before this check, so a rank with no rights still shows them.
          if (rank.getPermission().equalsIgnoreCase("[]"))
          {
            p.sendMessage("§7» §cDieser Rang hat keine Rechte.");
            return true;
          }
          for (String rechte : rank.getPermission().split(",")) {
            p.sendMessage("§8» §a" + rechte.replace("[", "").replace("]", ""));
          }
          return true;
        }
      }
      p.sendMessage(Rang.PREFIX + " §cRang wurde nicht gefunden.");
      return true;
    }
    if ((args[0].equalsIgnoreCase("infogui")) && (args.length == 1))
    {
      // A 27-slot inventory of three rows with no holder; items are added in rank order.
      Inventory inv = Bukkit.createInventory(null, 27, Rang.PREFIX + " §eGUI Ranginfos.");

      for (Ranks rank : RangAPI.getRanks())
      {
        String rangName = rank.name();
        // The stack size is the rank's player count plus one, so an empty rank still shows one
        // item; the color's ordinal becomes the wool data value that selects the wool color.
        ItemStack stack = new ItemStack(Material.WOOL, rank.getPlayers().size() + 1, (short)rank.getColor().ordinal());
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(rank.getColor() + rangName);
        meta.setLore(Arrays.asList(
          Rang.PREFIX + " §aRanginfos von Rang §3" + rangName + "§7:", 
          "§7» §eRang-Name §f" + rangName, 
          "§7» §eFarbe " + rank.getColor() + rank.getColor().name()));
        stack.setItemMeta(meta);
        inv.addItem(stack);
      }
      p.openInventory(inv);
      return true;
    }
    if ((args[0].equalsIgnoreCase("reload")) && (args.length == 1))
    {
      p.sendMessage(Rang.PREFIX + " §aPlugin neugeladen: §eDeveloped by ExampleDev | _sampledev.");
      // Replaces the shared static configurations; the new objects carry none of the defaults
      // added in onEnable.
      Rang.cfg = YamlConfiguration.loadConfiguration(Rang.file);
      Rang.rcfg = YamlConfiguration.loadConfiguration(Rang.usersFile);
      // Rebuilds permissions from the reloaded file; entries already in memory are kept and only
      // missing ones are added.
      RangAPI.initRanks();
      Bukkit.getPluginManager().enablePlugin(Rang.getInstance());
      return true;
    }
    // Reached by any unknown subcommand, or by a known one with the wrong argument count.
    p.sendMessage(Rang.PREFIX + " §cUngültige Argumente!");
    return true;
  }
}
