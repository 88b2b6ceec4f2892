// Stand-in for the PermissionsEx plug-in: the permissions it gives players, kept while the server runs.
package ru.tehkode.permissions.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;

import ru.tehkode.permissions.PermissionUser;

public class PermissionsEx {

    private static Server server;
    private static Map<String, PermissionUser> users;

    public static PermissionUser getUser(String name) {
        // New server forgets all users; PermissionsEx saves them.
        if (server != Bukkit.getServer()) {
            server = Bukkit.getServer();
            users = new HashMap<>();
        }
        return users.computeIfAbsent(name.toLowerCase(), key -> new PermissionUser());
    }
}
