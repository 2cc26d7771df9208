/*
 * Stand-in for the Backendless Android SDK 3.x data query: only the where clause.
 */
package com.backendless.persistence;

public class BackendlessDataQuery {
    private String whereClause;

    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    public String getWhereClause() {
        return whereClause;
    }
}
