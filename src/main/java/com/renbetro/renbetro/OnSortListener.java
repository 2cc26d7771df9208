/*
 * Callback receiving the index of the sort option picked.
 */
package com.renbetro.renbetro;

public interface OnSortListener {
    public void onSortItemPicked(int pickIndx);
}
