/*
 * Declares Realm getter and setter pairs for a notification record's id, token and shouldUpdate
 * flag.
 */
package io.realm;

public interface NotificationClassRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$token();
    public void realmSet$token(String value);
    public boolean realmGet$shouldUpdate();
    public void realmSet$shouldUpdate(boolean value);
}
