/*
 * Receives one search outcome: an item list with a null error, or a null list with an error
 * message.
 */
package com.renbetro.renbetro.Seller.SearchItems;

import com.renbetro.renbetro.Inventory.Item;

import java.util.ArrayList;

public interface SearchItemsCaller {
    void onFetchedItemsArray(ArrayList<Item> items, String error);
}
