// Stand-in for the Realm database library's Case: whether RealmQuery.contains compares letters
// with or without regard to case.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
