// Stand-in for the Realm database library's FieldAttribute, used by RealmObjectSchema.addField in
// a migration.
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
