// Stand-in for the Minecraft server: loads the jars in plugins/, then runs the lines typed on its console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    final PluginManager pluginManager = new PluginManager();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server() {
        // Each new Server replaces the static one here, unlike Bukkit, whose setServer refuses a
        // second server.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Server server = new Server();
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            try {
                server.type(line);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void start() throws Exception {
        for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
            PluginDescriptionFile description = new PluginDescriptionFile(loader.findResource("plugin.yml"));
            for (String name : description.getCommands().keySet()) {
                commands.put(name.toLowerCase(), new Command());
            }
            pluginManager.enablePlugin((JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance());
        }
    }

    public void type(String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        if (words[0].equals("join")) {
            Player player = new Player(rest);
            players.put(rest.toLowerCase(), player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, rest + " joined the game");
            pluginManager.callEvent(event);
            broadcast(event.getJoinMessage());
            return;
        }
        Player player = Bukkit.getPlayer(words[0].matches("quit|op|click") ? rest.split(" ")[0] : words[0]);
        if (words[0].equals("quit")) {
            PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
            pluginManager.callEvent(event);
            players.remove(player.getName().toLowerCase());
            broadcast(event.getQuitMessage());
        } else if (words[0].equals("op")) {
            player.setOp(true);
        } else if (words[0].equals("click")) {
            Inventory open = player.getOpenInventory();
            int slot = Integer.parseInt(rest.split(" ")[1]);
            // A slot at or past the open inventory's size gives null here, unlike Bukkit, where
            // that slot falls in the player's own inventory.
            InventoryClickEvent event = new InventoryClickEvent(open != null && slot < open.getSize() ? open : null);
            pluginManager.callEvent(event);
            System.out.println("[" + player.getName() + " click] " + (event.isCancelled() ? "cancelled" : "allowed"));
        } else if (rest.startsWith("/")) {
            dispatch(player, rest.substring(1));
        } else {
            PlayerChatEvent event = new PlayerChatEvent(player);
            pluginManager.callEvent(event);
            broadcast(String.format(event.getFormat(), player.getName(), rest));
        }
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    private void broadcast(String message) {
        if (message != null) {
            System.out.println("[all] " + message);
        }
    }
}
