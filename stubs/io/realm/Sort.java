// Stand-in for the Realm database library's Sort: the direction of RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
