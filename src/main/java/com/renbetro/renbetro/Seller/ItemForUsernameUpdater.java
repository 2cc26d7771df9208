/*
 * Receives a user's items: an empty error with the list, or a message with null.
 */
package com.renbetro.renbetro.Seller;

import com.renbetro.renbetro.Inventory.Item;

import java.util.List;

public interface ItemForUsernameUpdater {
    void onItemsFetched(String error, List<Item> itemList);
}
