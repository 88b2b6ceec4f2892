/*
 * Sends a plugin's usage report to a URL set in plugins/PluginMetrics/config.yml. The constructor
 * loads that file, adds the missing keys (opt-out false, a random guid, an empty url) and saves
 * it. On later runs the guid from the first run is kept, because stored values win over defaults.
 * start() then runs report() on a timer, unless the plugin is opted out or has no url.
 */
package de.caldatec.rang.stats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static final long PERIOD = 15 * 60 * 1000;

    private final File file = new File("plugins/PluginMetrics", "config.yml");
    private final FileConfiguration config = YamlConfiguration.loadConfiguration(file);
    private final JavaPlugin plugin;

    public Metrics(JavaPlugin plugin) throws IOException {
        this.plugin = plugin;
        config.addDefault("opt-out", false);
        config.addDefault("guid", UUID.randomUUID().toString());
        config.addDefault("url", "");
        config.options().copyDefaults(true);
        config.save(file);
    }

    public boolean start() {
        if (config.getBoolean("opt-out") || config.getString("url").isEmpty()) {
            return false;
        }
        // A daemon timer does not keep the JVM alive. A delay of 0 sends the first report at once,
        // then one every PERIOD.
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                report();
            }
        }, 0, PERIOD);
        return true;
    }

    private void report() {
        try {
            // For name Ranks, version 1.0, guid 5f0c-test and nobody online, this gives
            // plugin=Ranks&version=1.0&guid=5f0c-test&players=0.
            String data = "plugin=" + URLEncoder.encode(plugin.getDescription().getName(), "UTF-8")
                    + "&version=" + URLEncoder.encode(plugin.getDescription().getVersion(), "UTF-8")
                    + "&guid=" + URLEncoder.encode(config.getString("guid"), "UTF-8")
                    + "&players=" + Bukkit.getOnlinePlayers().size();
            HttpURLConnection connection = (HttpURLConnection) new URL(config.getString("url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            // A non-200 answer becomes an IOException, so the same catch logs it.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
        } catch (IOException e) {
            // IOExceptions stay inside run(), because an exception that escapes a TimerTask
            // cancels the whole Timer.
            plugin.getServer().getConsoleSender().sendMessage("Metrics: " + e);
        }
    }
}
