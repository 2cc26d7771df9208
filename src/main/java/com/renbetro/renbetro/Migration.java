package com.renbetro.renbetro;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        // Schema version 0 lacks ExecTeam.objectId, so it is added as a long primary key, the
        // existing rows numbered 0, 1, 2... so that no two share a key. Other versions are left
        // unchanged.
        if (oldVersion == 0) {
            final long[] nextId = {0};
            schema.get("ExecTeam")
                    .addField("objectId", long.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.setLong("objectId", nextId[0]++);
                        }
                    })
                    .addPrimaryKey("objectId");
        }
    }

    public void sendRealmFile(){

    }
}
