// Stand-in for Bukkit's InventoryClickEvent: the clicked inventory is null outside the open one.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {

    private final Inventory clickedInventory;
    private boolean cancelled;

    public InventoryClickEvent(Inventory clickedInventory) {
        this.clickedInventory = clickedInventory;
    }

    public Inventory getClickedInventory() {
        return clickedInventory;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
