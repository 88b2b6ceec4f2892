/*
 * Registers a command-preprocess handler at highest priority that only reads the sender and never
 * changes or cancels the event, so commands pass through unaltered.
 */
package de.caldatec.rang.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandListener implements Listener {

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onCommand(PlayerCommandPreprocessEvent e) {
        e.getPlayer();
    }
}
