/*
 * Stand-in for the Corona runtime's PermissionsSettings (not the Corona runtime): what one
 * permission request asks for.
 */
package com.ansca.corona.permissions;

public class PermissionsSettings {
    private final String permissionName;
    private boolean serviced = false;

    public PermissionsSettings(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionName() {
        return permissionName;
    }

    public void markAsServiced() {
        serviced = true;
    }
}
