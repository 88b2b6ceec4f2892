/*
 * Reacts to player events using the rank lookup from Rang.getRangAPI() and the settings in
 * Rang.cfg. It formats chat and the tab name with the rank, builds join and quit messages from
 * templates, and blocks clicks in the rank-info inventory.
 */
package de.caldatec.rang.listener;

import de.caldatec.rang.Rang;
import de.caldatec.rang.enums.Ranks;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class JoinListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onChat(PlayerChatEvent e) {
        Player p = e.getPlayer();
        // Enum names hold no spaces, so the loop runs once. For example, PPLUS becomes "pplus",
        // then "Pplus", which the replace on the format line turns into "Premium+".
        String source = Rang.getRangAPI().getRank(p.getName()).name().toLowerCase();
        StringBuffer res = new StringBuffer();

        // capitalize the first letter of each word of the rank name
        for (String str : source.split(" ")) {
            char[] stringArray = str.trim().toCharArray();
            // Enum names are non-empty, so index 0 always exists.
            stringArray[0] = Character.toUpperCase(stringArray[0]);
            str = new String(stringArray);

            res.append(str).append(" ");
        }

        // %2$s is the message argument of the chat format, while the player name is inserted
        // literally.
        e.setFormat(Rang.getRangAPI().getRank(p.getName()).getColor() + res.toString().trim().replace("Pplus", "Premium+") + " §7▕ §6" + p.getName() + " §8>> §f%2$s");
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        // The player must be initialised before the rank lookup, and a player with no rank gets
        // SPIELER.
        Rang.getRangAPI().init(p);
        if (Rang.getRangAPI().getRank(p.getName()) == null) {
            Rang.getRangAPI().setRank(Ranks.SPIELER, p.getName());
        }
        p.setPlayerListName(Rang.getRangAPI().getRank(p.getName()).getColor() + p.getName());
        // The check ignores case. The return also skips the permission message.
        if (Rang.cfg.getString("join.message").equalsIgnoreCase("NONE")) {
            e.setJoinMessage(null);
            return;
        }
        // With %rangcolor% the text takes the rank color; otherwise it is gray. "&" becomes "§",
        // so "&a%player%" turns into "§a" followed by the name.
        if (Rang.cfg.getString("join.message").contains("%rangcolor%")) {
            e.setJoinMessage(Rang.getRangAPI().getRank(e.getPlayer().getName()).getColor() + Rang.cfg.getString("join.message").replace("%player%", e.getPlayer().getName()).replace("%rangcolor%", "").replaceAll("&", "§"));
        } else {
            e.setJoinMessage("§7" + Rang.cfg.getString("join.message").replace("%player%", e.getPlayer().getName()).replace("%rangcolor%", "").replaceAll("&", "§"));
        }

        if (Rang.cfg.getBoolean("join.permissionmessage")) {
            p.sendMessage(Rang.PREFIX + " " + Rang.cfg.getString("join.permmessage").replaceAll("&", "§"));
        }


    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent e) {
        if (Rang.cfg.getString("leave.message").equalsIgnoreCase("NONE")) {
            e.setQuitMessage(null);
            return;
        }
        if (Rang.cfg.getString("leave.message").contains("%rangcolor%")) {
            e.setQuitMessage(Rang.getRangAPI().getRank(e.getPlayer().getName()).getColor() + Rang.cfg.getString("leave.message").replace("%player%", e.getPlayer().getName()).replace("%rangcolor%", "").replaceAll("&", "§"));
        } else {
            e.setQuitMessage("§7" + Rang.cfg.getString("leave.message").replace("%player%", e.getPlayer().getName()).replace("%rangcolor%", "").replaceAll("&", "§"));
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onClick(InventoryClickEvent e) {
        try {
            // Cancels clicks in the rank-info window. Clicks outside any inventory give a null
            // inventory, whose exception is swallowed, so nothing is cancelled.
            if (e.getClickedInventory().getTitle().equalsIgnoreCase(Rang.PREFIX + " §eGUI Ranginfos.")) {
                e.setCancelled(true);
            }
        } catch (NullPointerException exc) {

        }
    }
}
