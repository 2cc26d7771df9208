// Stand-in for the Realm database library's RealmSchema: the classes that have rows in a store.
package io.realm;

public class RealmSchema {

    private final RealmStore store;

    RealmSchema(RealmStore store) {
        this.store = store;
    }

    /** Returns the schema of the stored class with this simple name, or null if there is none. */
    public RealmObjectSchema get(String className) {
        return store.classNamed(className) == null ? null : new RealmObjectSchema();
    }
}
