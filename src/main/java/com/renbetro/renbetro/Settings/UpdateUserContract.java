/*
 * Receives a user-update result: an empty string for success, otherwise the error text.
 */
package com.renbetro.renbetro.Settings;

public interface UpdateUserContract {
    void onUserUpdate(String error);
}
