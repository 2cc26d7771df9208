/*
 * Receives fetched matches: an empty message with the list on success, or error text with null.
 */
package com.renbetro.renbetro.Match;

import com.renbetro.renbetro.Inventory.Item;

import java.util.List;

public interface FetchMatchUpdater {
    void onFetchedMatched(String message, List<Item> itemList);
}
