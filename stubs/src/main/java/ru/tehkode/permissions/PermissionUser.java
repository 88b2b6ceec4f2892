// Stand-in for PermissionsEx's PermissionUser.
package ru.tehkode.permissions;

import java.util.HashSet;
import java.util.Set;

/**
 * Matches exact strings only, without wildcards or groups.
 */
public class PermissionUser {

    private final Set<String> permissions = new HashSet<>();

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    public void removePermission(String permission) {
        permissions.remove(permission);
    }

    public boolean has(String permission) {
        return permissions.contains(permission);
    }
}
