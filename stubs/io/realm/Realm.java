// Stand-in for the Realm database library's Realm: a handle on the in-memory store named by its
// configuration. Every handle on the same name sees the same objects, from any thread.
// Writes take effect at once; commitTransaction then notifies the change listeners.
package io.realm;

import android.content.Context;

public class Realm {

    private static RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmConfiguration configuration) {
        this.store = RealmStore.forName(configuration.name);
    }

    /** Starts the process's Realm use with empty stores and a configuration named "default.realm". */
    public static synchronized void init(Context context) {
        RealmStore.clearAll();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        return new Realm(defaultConfiguration);
    }

    /** Nothing to release: objects and results stay readable after close. */
    public void close() {
    }

    public void beginTransaction() {
    }

    /** Calls each change listener of this store on its own thread. */
    public void commitTransaction() {
        store.notifyListeners(this);
    }

    /** Stores obj, or updates the stored object with obj's primary key; returns the stored object. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E obj) {
        return store.upsert(obj);
    }

    /** Removes every stored object of the class. */
    public void delete(Class<? extends RealmObject> modelClass) {
        store.removeAll(modelClass);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> modelClass) {
        return new RealmQuery<>(modelClass, store.rowsOf(modelClass));
    }

    /** The listener runs on the calling thread's Looper after every commit to this store. */
    public void addChangeListener(RealmChangeListener<Realm> listener) {
        store.addListener(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        store.removeListener(listener);
    }
}
