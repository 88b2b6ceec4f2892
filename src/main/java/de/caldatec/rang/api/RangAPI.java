/*
 * Holds rank assignments and rank permissions in memory and mirrors them into the users file as
 * top-level keys: each rank name maps to a comma-joined permission list, and each player name maps
 * to a rank name. initRanks fills the permission map from the file, and init applies a stored rank
 * to a player through PermissionsEx. setRank moves a player between ranks, swapping the granted
 * permissions and saving. addPermission and removePermission change the comma string, the rank
 * constant and the file together, so the three stay in step.
 */
package de.caldatec.rang.api;

import de.caldatec.rang.Rang;
import de.caldatec.rang.enums.Ranks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class RangAPI
{
  static Map<String, Ranks> rankList = new HashMap<>();
  /**
   * Maps each rank to its permissions as one comma-joined string, e.g. "fly,build"; a rank with no
   * entry has no permissions.
   */
  static Map<Ranks, String> rankPermissions = new HashMap<>();
  
  public static void initRanks()
  {
    for (Ranks rank : Ranks.values()) {
      if (!Rang.rcfg.getString(rank.name()).equalsIgnoreCase("")) {
        for (String permission : Rang.rcfg.getString(rank.name()).split(",")) {
          // Skipping entries already known lets initRanks run again, after a reload or from
          // addPermission, and add only the new ones; with "a,b" both in memory and on file,
          // nothing changes.
          if (!hasPermission(rank, permission)) {
            addPermission(rank, permission);
          }
        }
      }
    }
  }
  
  public static void init(Player p)
  {
    if (!Rang.rcfg.contains(p.getName())) {
      return;
    }
    String rangName = Rang.rcfg.getString(p.getName());
    for (Ranks rank : Ranks.values()) {
      if (rank.name().equalsIgnoreCase(rangName))
      {
        rankList.put(p.getName(), rank);
        if (rankPermissions.get(rank) != null) {
          for (String perms : rankPermissions.get(rank).split(",")) {
            PermissionsEx.getUser(p.getName()).addPermission(perms);
          }
        }
      }
    }
  }
  
  public static void setRank(Ranks rang, String playerName)
  {
    Ranks oldRank = getRank(playerName);
    // Old permissions are revoked before the new rank's are granted, so a permission that both
    // ranks share stays granted at the end.
    if (oldRank != null)
    {
      oldRank.getPlayers().removeIf(player -> player.getName().equalsIgnoreCase(playerName));
      for (String permission : oldRank.getPermissions()) {
        PermissionsEx.getUser(playerName).removePermission(permission);
      }
    }
    if (Bukkit.getPlayer(playerName) != null) {
      rang.addPlayer(Bukkit.getPlayer(playerName));
    }
    rankList.put(playerName, rang);
    for (String permission : rang.getPermissions()) {
      PermissionsEx.getUser(playerName).addPermission(permission);
    }
    if (Rang.rcfg.contains(playerName)) {
      Rang.rcfg.set(playerName, "");
    }
    Rang.rcfg.set(playerName, rang.name());
    try
    {
      Rang.rcfg.save(Rang.usersFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  public static Ranks getRank(String playerName)
  {
    return rankList.get(playerName);
  }
  
  public static Ranks[] getRanks()
  {
    return Ranks.values();
  }
  
  public static void addPermission(Ranks rank, String permission)
  {
    // A rank's first permission is stored alone and later ones are appended after a comma: null,
    // then "fly", then "fly,build".
    if (rankPermissions.get(rank) == null)
    {
      rankPermissions.put(rank, permission);
      rank.addPermission(permission);
      Rang.rcfg.set(rank.name(), rankPermissions.get(rank));
      try
      {
        Rang.rcfg.save(Rang.usersFile);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return;
    }
    rankPermissions.put(rank, rankPermissions.get(rank) + "," + permission);
    rank.addPermission(permission);
    if (Rang.rcfg.getString(rank.name()).equalsIgnoreCase(""))
    {
      Rang.rcfg.set(rank.name(), rankPermissions.get(rank));
      try
      {
        Rang.rcfg.save(Rang.usersFile);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return;
    }
    Rang.rcfg.set(rank.name(), rankPermissions.get(rank));
    try
    {
      Rang.rcfg.save(Rang.usersFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    initRanks();
  }
  
  public static void removePermission(Ranks rank, String permission)
  {
    if (rankPermissions.get(rank) == null)
    {
      rankPermissions.remove(rank, permission);
      Rang.rcfg.set(rank.name(), rankPermissions.get(rank));
      try
      {
        Rang.rcfg.save(Rang.usersFile);
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      return;
    }
    // Finds the stored spelling that matches case-insensitively, so removal and revocation use the
    // exact stored text.
    for (String rechte : rankPermissions.get(rank).split(",")) {
      if (rechte.equalsIgnoreCase(permission)) {
        permission = rechte;
      }
    }
    // the permission is matched literally, not as a regular expression
    String perms = ("," + rankPermissions.get(rank) + ",").replaceFirst("," + Pattern.quote(permission) + ",", ",").replaceAll("^,|,$", "");
    rankPermissions.remove(rank);
    rankPermissions.put(rank, perms);
    rank.removePermission(permission);
    Rang.rcfg.set(rank.name(), rankPermissions.get(rank));
    try
    {
      Rang.rcfg.save(Rang.usersFile);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    for (Player rankPlayer : rank.getPlayers())
    {
      PermissionsEx.getUser(rankPlayer.getName()).removePermission(permission);
    }
  }
  
  public static boolean hasPermission(Ranks rank, String permission)
  {
    // Matching is done per entry and ignores case, so "Fly" matches a stored "fly" but "fl" does
    // not.
    if (!rankPermissions.containsKey(rank)) {
      return false;
    }
    for (String rechte : rankPermissions.get(rank).split(",")) {
      if (rechte.equalsIgnoreCase(permission)) {
        return true;
      }
    }
    return false;
  }
  
  public static String getPermission(Ranks rank)
  {
    return rankPermissions.get(rank);
  }
}
