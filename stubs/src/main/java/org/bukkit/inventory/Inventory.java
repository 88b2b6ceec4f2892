// Stand-in for Bukkit's Inventory.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {

    private final int size;
    private final String title;
    private final List<ItemStack> items = new ArrayList<>();

    public Inventory(int size, String title) {
        this.size = size;
        this.title = title;
    }

    /**
     * This stub has no slot limit, while Bukkit fills up to the size and returns the leftovers.
     */
    public void addItem(ItemStack... stacks) {
        items.addAll(Arrays.asList(stacks));
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return size;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (ItemStack item : items) {
            text.append("\n  ").append(item);
        }
        return text.toString();
    }
}
