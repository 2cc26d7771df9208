/*
 * Single-method callback that hands a String message to whatever implements it.
 */
package com.renbetro.renbetro;

public interface FetchUpdater {
    void onFethedItems(String message);
}
