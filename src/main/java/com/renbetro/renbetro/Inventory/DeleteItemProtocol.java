/*
 * Delete result callback: an empty string after a successful delete, otherwise an error message.
 */
package com.renbetro.renbetro.Inventory;

public interface DeleteItemProtocol {
    void onDeletedItem(String error);
}
