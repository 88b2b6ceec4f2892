// Stand-in for Bukkit's Player: what it sees, and what the server does to it, is printed.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class Player extends CommandSender {

    private boolean op;
    private Inventory openInventory;

    public Player(String name) {
        super(name);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return op || PermissionsEx.getUser(getName()).has(permission);
    }

    /**
     * Bukkit fires a PlayerKickEvent first, while this stub only prints the reason and types a
     * quit line.
     */
    public void kickPlayer(String reason) {
        System.out.println("[" + getName() + " kicked] " + reason);
        Bukkit.getServer().type("quit " + getName());
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println("[" + getName() + " inventory] " + inventory);
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void setPlayerListName(String name) {
        System.out.println("[" + getName() + " tab] " + name);
    }
}
