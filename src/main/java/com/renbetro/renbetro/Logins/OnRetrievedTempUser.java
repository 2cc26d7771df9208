/*
 * Receives the result of a temp-user lookup, with null meaning no match or a failed query.
 */
package com.renbetro.renbetro.Logins;

public interface OnRetrievedTempUser {
    void retrievedUser(TempUserTable user);
}
