/*
 * Gives each rank a fixed chat color plus its own permission list and player list. Enum constants
 * exist once per JVM, so these lists act as global state that every caller of a rank reads and
 * changes.
 */
package de.caldatec.rang.enums;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public enum Ranks {
    OWNER(ChatColor.DARK_RED),
    ADMIN(ChatColor.RED),
    DEVELOPER(ChatColor.AQUA),
    MOD(ChatColor.DARK_PURPLE),
    SUP(ChatColor.BLUE),
    YOUTUBER(ChatColor.LIGHT_PURPLE),
    PPLUS(ChatColor.GOLD),
    DESIGNER(ChatColor.GREEN),
    ENTWICKLER(ChatColor.YELLOW),
    BUILDER(ChatColor.DARK_BLUE),
    PREMIUM(ChatColor.GOLD),
    SPIELER(ChatColor.DARK_AQUA),
    ;


    /**
     * Prefix color used for chat, tab-list and join/quit text. PPLUS and PREMIUM share gold.
     */
    private final ChatColor color;
    /**
     * Final reference, but the list itself is mutable and handed out directly by getPermissions.
     */
    private final List<String> permissions = new ArrayList<>();
    private List<Player> players = new ArrayList<>();

    Ranks(ChatColor color) {
        this.color = color;
    }

    public String getPermission() {
        // Returns the list's printed form, for example "[a.b, c.d]", or "[]" when empty.
        return permissions.toString();
    }

    public void removePermission(String permission) {
        // Removes only the first matching entry, so a permission added twice stays listed once.
        permissions.remove(permission);
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public void addPermission(String permission) {
        this.permissions.add(permission);
    }

    public void addPlayer(Player p) {
        // Adds with no duplicate check, so the same player can appear more than once.
        this.players.add(p);
    }

    public List<Player> getPlayers() {
        return players;
    }

    public ChatColor getColor() {
        return color;
    }
}
