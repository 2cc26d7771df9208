/*
 * Realm record holding the device push token and whether it still has to be sent to the backend;
 * MainActivity keeps a single row with id "1".
 */
package com.renbetro.renbetro;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class NotificationClass extends RealmObject {

    /**
     * Primary key, so copyToRealmOrUpdate with the same id overwrites the row.
     */
    @PrimaryKey
    private String id;
    private String token;
    /**
     * True while the token is pending; MainActivity sends it and then stores false.
     */
    private boolean shouldUpdate;

    /**
     * Realm needs this public no-argument constructor.
     */
    public NotificationClass() {
    }

    public NotificationClass(String id, String token, boolean shouldUpdate){
        this.id = id;
        this.token = token;
        this.shouldUpdate = shouldUpdate;
    }

    public boolean isShouldUpdate() {
        return shouldUpdate;
    }

    public void setShouldUpdate(boolean shouldUpdate) {
        this.shouldUpdate = shouldUpdate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
