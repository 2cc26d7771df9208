// Stand-in for the Realm database library's RealmMigration. The stand-in store lives in memory,
// so it starts empty at the configured schema version and never calls migrate.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
