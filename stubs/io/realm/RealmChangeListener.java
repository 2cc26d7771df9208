// Stand-in for the Realm database library's RealmChangeListener: registered on a Realm, it is
// called on its registering thread after each commit to that Realm's store.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
