/*
 * Realm record pairing an objectId, its primary key, with one URL string; Realm needs the public
 * no-argument constructor.
 */
package com.renbetro.renbetro;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class URLHolder extends RealmObject {

    @PrimaryKey
    private String objectId;
    private String publicIDurl;

    public URLHolder() {
    }

    public URLHolder(String objectId, String publicIDurl) {
        this.objectId = objectId;
        this.publicIDurl = publicIDurl;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getPublicIDurl() {
        return publicIDurl;
    }

    public void setPublicIDurl(String publicIDurl) {
        this.publicIDurl = publicIDurl;
    }
}
