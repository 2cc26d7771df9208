/*
 * Realm-persisted user record with plain getters and setters; ownerId is the primary key, so Realm
 * keeps at most one stored User per ownerId.
 */
package com.renbetro.renbetro;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class User extends RealmObject {

    /**
     * Realm enforces uniqueness of this value among stored User objects.
     */
    @PrimaryKey
    private String ownerId;
    private String username;
    private String name;
    private String userToken;
    private String phonenum;
    private String email;
    private String buyerCommPref;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * The full-name accessors read and write the field called name.
     */
    public String getFullName() {
        return name;
    }

    public void setFullName(String fullName) {
        this.name = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String userName) {
        this.username = userName;
    }

    /**
     * The phone accessors map to the field phonenum.
     */
    public String getPhone() {
        return phonenum;
    }

    public void setPhone(String phone) {
        this.phonenum = phone;
    }

    public String getBuyerCommPref() {
        return buyerCommPref;
    }

    /**
     * Stores the buyer's preferred way of communication as free text; no set of allowed values is
     * checked here.
     */
    public void setBuyerCommPref(String preferredCommunication) {
        this.buyerCommPref = preferredCommunication;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }
}
