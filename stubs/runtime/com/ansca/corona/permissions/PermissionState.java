/*
 * Stand-in for the Corona runtime's PermissionState (not the Corona runtime).
 */
package com.ansca.corona.permissions;

public enum PermissionState {
    /** The app's manifest does not request the permission. */
    MISSING,
    GRANTED,
    DENIED
}
