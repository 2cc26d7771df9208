/*
 * Stand-in for the Backendless Android SDK 3.x query result: the rows the server found.
 */
package com.backendless;

import java.util.List;

public class BackendlessCollection<E> {
    private final List<E> currentPage;

    public BackendlessCollection(List<E> currentPage) {
        this.currentPage = currentPage;
    }

    public List<E> getCurrentPage() {
        return currentPage;
    }
}
