package com.renbetro.renbetro;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Schema version 0 lacks ExecTeam.objectId, so it is added as a long primary key. Other
        // versions are left unchanged.
        if (oldVersion == 0) {
            schema.get("ExecTeam")
                    .addField("objectId", long.class, FieldAttribute.PRIMARY_KEY);
        }
    }

    public void sendRealmFile(){

    }
}
