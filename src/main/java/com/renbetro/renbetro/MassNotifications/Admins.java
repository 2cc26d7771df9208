package com.renbetro.renbetro.MassNotifications;

/**
 * Backendless record of the "Admins" table. The field names are the column names, because the
 * rows are filled from their JSON by field name.
 */
public class Admins {

    private String objectId;
    private String email;
    private boolean isActiveForNotification;

    public Admins() {
    }

    /**
     * True when this admin may send mass notifications; MainActivity then shows the admin tab bar.
     */
    public boolean isActiveForNotification() {
        return isActiveForNotification;
    }
}
