// Stand-in for the Realm database library's DynamicRealmObject: a row as a migration's transform
// sees it. The stand-in runs no migrations, so setting a field changes nothing.
package io.realm;

public class DynamicRealmObject {

    DynamicRealmObject() {
    }

    public void setLong(String fieldName, long value) {
    }
}
