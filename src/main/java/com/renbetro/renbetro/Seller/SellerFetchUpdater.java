/*
 * Receives seller search results: an empty error with users, or a message with null.
 */
package com.renbetro.renbetro.Seller;

import com.renbetro.renbetro.User;

import java.util.List;

public interface SellerFetchUpdater {
    void onSellersFetched(String error, List<User> userList);
}
