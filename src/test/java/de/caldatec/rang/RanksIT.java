/*
 * Integration tests that load the built plugin jar into an in-process Server and drive it with
 * typed console lines. Before each test the plugins folder is wiped, the jar is copied in as
 * Ranks.jar and System.out goes into a buffer, so every message to a player, the console or
 * everyone can be matched as text. start() boots a fresh Server and returns its startup output.
 * type() returns only what its lines printed, and admin() first brings in an opped player Alice.
 * Calling start() again within a test acts as a restart that reuses the files saved so far.
 */
package de.caldatec.rang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.tehkode.permissions.bukkit.PermissionsEx;

/** Runs the built jar in the stand-in server, in target/it, from empty data. */
public class RanksIT {

    /**
     * This path is relative to the working directory, the same folder that Server.start scans for
     * jars.
     */
    private static final Path PLUGINS = Paths.get("plugins");
    private static final String PREFIX = "§7» §eRanks§8: ";

    private final PrintStream standardOut = System.out;
    /**
     * Collects everything printed during a test. start and type reset it, so each returns only its
     * own output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    @Before
    public void emptyPluginsFolder() throws IOException {
        if (Files.exists(PLUGINS)) {
            try (Stream<Path> files = Files.walk(PLUGINS)) {
                // Reverse order puts each path before its parent, e.g. plugins/Ranks/config.yml,
                // then plugins/Ranks, then plugins, so every folder is already empty when it is
                // deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(PLUGINS);
        // The jar path comes from the system property jar, which must be set. The copy cannot
        // clash with an old file because the folder was just emptied.
        Files.copy(Paths.get(System.getProperty("jar")), PLUGINS.resolve("Ranks.jar"));
        // Autoflush is on, so each println reaches the buffer at once. UTF-8 matches the way the
        // buffer is decoded later.
        System.setOut(new PrintStream(output, true, "UTF-8"));
    }

    @After
    public void restoreOut() {
        System.setOut(standardOut);
    }

    private String start() throws Exception {
        output.reset();
        // A new Server replaces the one Bukkit hands out, so a second start is a restart with no
        // players online but with the files from the first run.
        server = new Server();
        server.start();
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    private String type(String... lines) {
        output.reset();
        for (String line : lines) {
            server.type(line);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    private String admin(String... lines) throws Exception {
        start();
        // Op makes Player.hasPermission true for Alice. The output of this setup is dropped.
        type("join Alice", "op Alice");
        return type(lines);
    }

    private static String text(String file) throws IOException {
        return new String(Files.readAllBytes(PLUGINS.resolve(file)), StandardCharsets.UTF_8);
    }

    private static void write(String file, String text) throws IOException {
        // Creates Ranks or PluginMetrics first, so a config can be written before the plugin has
        // ever run.
        Files.createDirectories(PLUGINS.resolve(file).getParent());
        Files.write(PLUGINS.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void startWritesFilesAndRegistersCommand() throws Exception {
        // Every rank, in the order the plugin lists them at startup.
        String ranks = "OWNER | ADMIN | DEVELOPER | MOD | SUP | YOUTUBER | PPLUS | DESIGNER | ENTWICKLER | BUILDER | PREMIUM | SPIELER";
        assertTrue(start().contains("[console] " + PREFIX + "§aSystem loaded. §7(§5 | " + ranks + " | §7)"));
        assertTrue(text("Ranks/config.yml").startsWith("# Plugin developed by ExampleDev.\n#  Ohne Rang Farbe"));
        assertTrue(text("Ranks/config.yml").contains("join:\n  message: '%rangcolor% %player% &6hat den Server betreten!'\n"
                + "  permissionmessage: false\n  permmessage: '&5Deine Rechte wurden dir zugeteilt!'\nleave:\n"
                + "  message: '%rangcolor% %player% &chat den Server verlassen!'\nrang:\n  kick: false\nmain:\n  prefix: '§7» §eRanks§8:'\n"));
        // Each rank becomes a key with an empty value, so OWNER | ADMIN turns into the lines
        // OWNER: '' and ADMIN: ''.
        assertTrue(text("Ranks/Users.yml").endsWith(ranks.replace(" | ", ": ''\n") + ": ''\n"));
        // Server matches command names case-insensitively, so /Ranks reaches the plugin, which
        // refuses the console.
        assertEquals("[console] " + PREFIX + "§cDu bist kein Spieler!\n", type("/Ranks"));
    }

    @Test
    public void restartBringsBackRankPermissionsAndPlayerRanks() throws Exception {
        admin("Alice /ranks addpermission ADMIN build", "Alice /ranks set Bob ADMIN");
        // After the restart Bob is offline, so PermissionsEx has no build permission for him until
        // he joins.
        start();
        assertFalse(PermissionsEx.getUser("Bob").has("build"));
        assertTrue(type("join Bob").contains("[Bob tab] §cBob"));
        assertTrue(PermissionsEx.getUser("Bob").has("build"));
        // Alice must join and be opped again, since the restarted server has no players.
        assertTrue(type("join Alice", "op Alice", "Alice /ranks getpermission ADMIN").contains("[Alice] §7» §ebuild"));
    }

    @Test
    public void setAssignsSavesAndGivesPermissions() throws Exception {
        // The rank is typed in lower case, yet it is saved and announced as MOD.
        String out = admin("join Bob", "Alice /ranks addpermission MOD kick", "Alice /ranks set Bob mod");
        assertTrue(out.contains("§eDu hast dem Spieler §3Bob §eden Rang §3MOD §ezugewiesen."));
        // rang.kick is false by default, so Bob stays online.
        assertFalse(out.contains("kicked"));
        assertTrue(text("Ranks/Users.yml").contains("Bob: MOD"));
        assertTrue(PermissionsEx.getUser("Bob").has("kick"));
        // Moving Bob to SUP takes away MOD's kick permission. The GUI line reads amount 1, WOOL
        // with data 5, then the item meta.
        assertTrue(type("Alice /ranks set Bob SUP", "Alice /ranks infogui").contains("\n  1 WOOL:5 §5MOD"));
        assertFalse(PermissionsEx.getUser("Bob").has("kick"));
    }

    @Test
    public void setKicksWhenConfiguredAndWorksForOfflinePlayers() throws Exception {
        // Written before start, so the plugin reads kick as true.
        write("Ranks/config.yml", "rang:\n  kick: true\n");
        String out = admin("join Bob", "Alice /ranks set Bob ADMIN", "Alice /ranks set Zed ADMIN");
        // The kick prints its reason, then Player.kickPlayer types a quit line, so the quit
        // broadcast follows. Zed is offline but still gets the rank.
        assertTrue(out.contains("[Bob kicked] §5Du hast einen neuen Rang§7: §c\nADMIN\n[all] §3 Bob §chat den Server verlassen!"));
        assertTrue(text("Ranks/Users.yml").contains("Bob: ADMIN\nZed: ADMIN"));
        assertTrue(type("Alice /ranks infogui").contains("\n  1 WOOL:12 §cADMIN"));
    }

    @Test
    public void unknownRankIsReported() throws Exception {
        // The trailing /ranks line comes from Command.execute, because onCommand returned false.
        assertEquals("[Alice] " + PREFIX + "§cRang wurde nicht gefunden.\n[Alice] /ranks\n", admin("Alice /ranks set Bob KING"));
    }

    @Test
    public void addPermissionSavesOnceOnly() throws Exception {
        assertTrue(admin("Alice /ranks addpermission ADMIN a", "Alice /ranks addpermission ADMIN b").contains("§adie Permission hinzugefügt."));
        // A rank's permissions are saved in Users.yml as one comma-separated value.
        assertTrue(text("Ranks/Users.yml").contains("ADMIN: a,b\n"));
        assertTrue(type("Alice /ranks addpermission ADMIN b").contains("§cDer Rang §3ADMIN §chat bereits die Rechte!"));
    }

    @Test
    public void delPermissionRemovesFromRankFileAndPlayers() throws Exception {
        admin("join Bob", "Alice /ranks addpermission ADMIN a", "Alice /ranks addpermission ADMIN b", "Alice /ranks addpermission ADMIN c",
                "Alice /ranks set Bob ADMIN");
        // Upper-case C still removes the stored c, both from the file and from Bob's PermissionsEx
        // user.
        assertTrue(type("Alice /ranks delpermission ADMIN C").contains("§adie Permission genommen."));
        assertTrue(text("Ranks/Users.yml").contains("ADMIN: a,b\n"));
        assertFalse(PermissionsEx.getUser("Bob").has("c"));
        assertTrue(type("Alice /ranks delpermission ADMIN c").contains("§cDer Rang §3ADMIN §chat nicht die Rechte!"));
    }

    @Test
    public void showsPermissionsInfoListAndHelp() throws Exception {
        assertTrue(admin("Alice /ranks addpermission ADMIN build", "Alice /ranks getpermission ADMIN").endsWith("[Alice] §7» §ebuild\n"));
        assertTrue(type("Alice /ranks getpermission owner").contains("§cDer Rang §3OWNER §chat keine Rechte!"));
        assertTrue(type("Alice /ranks info ADMIN").endsWith("§fADMIN\n[Alice] §7» §eFarbe §cRED\n[Alice] §7» §eRechte§7: \n[Alice] §8» §abuild\n"));
        assertTrue(type("Alice /ranks list").contains("[Alice] §7» §4OWNER\n[Alice] §7» §cADMIN\n"));
        assertTrue(type("Alice /ranks").contains("§5/ranks reload §7- §5Lädt das (Plugin) neu."));
    }

    @Test
    public void infoGuiShowsEveryRankAndCancelsClicksInIt() throws Exception {
        admin("join Bob");
        String out = type("Alice /ranks infogui");
        assertTrue(out.startsWith("[Alice inventory] " + PREFIX + "§eGUI Ranginfos.\n  1 WOOL:4 §4OWNER ["));
        assertTrue(out.contains("§3OWNER§7:, §7» §eRang-Name §fOWNER, §7» §eFarbe §4DARK_RED]\n"));
        assertTrue(out.contains("\n  3 WOOL:3 §3SPIELER ["));
        // One title line plus one line per rank: 1 + 12 = 13. split drops the empty string after
        // the last newline.
        assertEquals(13, out.split("\n").length);
        // Slot 0 lies inside the open GUI, so the plugin cancels the click.
        assertEquals("[Alice click] cancelled\n", type("click Alice 0"));
        // Slot 40 is past the GUI's size and Bob has nothing open, so both events carry a null
        // inventory and stay allowed.
        assertEquals("[Alice click] allowed\n[Bob click] allowed\n", type("click Alice 40", "click Bob 0"));
    }

    @Test
    public void reloadSaysSoAndReadsTheConfigAgain() throws Exception {
        admin();
        // Changing the file on disk turns &c into &e. Only a reload makes the plugin see it, which
        // shows in the quit message now coloured §e.
        write("Ranks/config.yml", text("Ranks/config.yml").replace("&c", "&e"));
        assertEquals("[Alice] " + PREFIX + "§aPlugin neugeladen: §eDeveloped by ExampleDev | _sampledev.\n", type("Alice /ranks reload"));
        assertTrue(type("quit Alice").contains("§ehat den Server verlassen!"));
    }

    @Test
    public void onlyAdminsMayUseRanks() throws Exception {
        start();
        // Splitting with a limit of 3 skips Bob's tab line and his join broadcast. A non-op gets
        // this reply instead of the command.
        assertEquals("[Bob] §8SYSTEM§9: §cCommand wurde nicht gefunden!\n", type("join Bob", "Bob /ranks list").split("\n", 3)[2]);
        // Once Bob is opped, the extra argument after list is rejected.
        assertEquals("[Bob] " + PREFIX + "§cUngültige Argumente!\n", type("op Bob", "Bob /ranks list all"));
    }

    @Test
    public void joinAndQuitShowTheRank() throws Exception {
        start();
        // A newcomer gets SPIELER, and it is saved at once.
        assertEquals("[Carl tab] §3Carl\n[all] §3 Carl §6hat den Server betreten!\n", type("join Carl"));
        assertTrue(text("Ranks/Users.yml").contains("Carl: SPIELER"));
        assertEquals("[all] §3 Carl §chat den Server verlassen!\n", type("quit Carl"));
    }

    @Test
    public void joinAndQuitMessagesFollowTheConfig() throws Exception {
        // A message of NONE prints no line. Other messages have their & codes turned into § codes
        // and get a leading §7.
        write("Ranks/config.yml", "join:\n  message: NONE\n  permissionmessage: true\nleave:\n  message: '&e%player% ist weg'\n");
        start();
        assertEquals("[Carl tab] §3Carl\n[all] §7§eCarl ist weg\n", type("join Carl", "quit Carl"));
        write("Ranks/config.yml", "join:\n  message: '%player% ist da'\n  permissionmessage: true\nleave:\n  message: NONE\n");
        // The second start reads the rewritten file.
        start();
        assertEquals("[Carl tab] §3Carl\n[Carl] " + PREFIX + "§5Deine Rechte wurden dir zugeteilt!\n[all] §7Carl ist da\n",
                type("join Carl", "quit Carl"));
    }

    @Test
    public void chatShowsTheRankInItsColour() throws Exception {
        admin("join Bob", "Alice /ranks set Bob PPLUS");
        // The trailing % checks that the message reaches String.format as an argument and not
        // inside the format string, where a lone % would throw.
        assertEquals("[all] §6Premium+ §7▕ §6Bob §8>> §fhallo 100%\n", type("Bob hallo 100%"));
    }

    private String metricsReport(boolean optOut) throws Exception {
        BlockingQueue<String> reports = new LinkedBlockingQueue<>();
        // Port 0 picks a free port, which is read back below to build the url.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.createContext("/", exchange -> {
            try (Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8")) {
                // The \A delimiter makes next() return the whole request body.
                reports.add(exchange.getRequestMethod() + " " + body.useDelimiter("\\A").next());
            }
            // Status 200 with length -1 sends no body. Metrics treats any other status as a
            // failure.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        try {
            // Written before start, so Metrics loads this url and guid instead of its defaults.
            write("PluginMetrics/config.yml", "opt-out: " + optOut + "\nguid: 5f0c-test\nurl: http://127.0.0.1:"
                    + receiver.getAddress().getPort() + "/report\n");
            start();
            // Metrics reports at once on start, so 10 seconds is ample. When the plugin is opted
            // out, nothing should arrive and poll gives null after 2 seconds.
            return reports.poll(optOut ? 2 : 10, TimeUnit.SECONDS);
        } finally {
            receiver.stop(0);
        }
    }

    @Test
    public void metricsReportNameVersionGuidAndPlayers() throws Exception {
        // Nobody has joined, so players is 0, and the guid is the one from the file.
        assertEquals("POST plugin=Ranks&version=1.0&guid=5f0c-test&players=0", metricsReport(false));
    }

    @Test
    public void metricsOptedOutSendsNothing() throws Exception {
        assertNull(metricsReport(true));
    }
}
