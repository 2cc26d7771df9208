// Stand-in for the Realm database library's RealmObject: the base class of the stored models.
// Models stay plain Java objects (Gson builds and writes them), so the one field here is transient.
package io.realm;

public abstract class RealmObject {

    /** The store holding this object, or null while it is not stored. */
    transient RealmStore realmStore;

    /** Removes this stored object from its store. */
    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        realmStore.remove(this);
    }
}
