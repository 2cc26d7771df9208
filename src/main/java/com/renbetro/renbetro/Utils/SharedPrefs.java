package com.renbetro.renbetro.Utils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Stored flag for a one-time hint; id is one of the Constant.PREF_ values.
 */
public class SharedPrefs extends RealmObject {

    @PrimaryKey
    private String id;
    private boolean isSaved;

    public SharedPrefs() {
    }

    public SharedPrefs(String id, boolean isSaved) {
        this.id = id;
        this.isSaved = isSaved;
    }

    public boolean isSaved() {
        return isSaved;
    }
}
