/*
 * Declares getter and setter pairs for a string id and saved flag.
 */
package io.realm;

public interface SharedPrefsRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public boolean realmGet$isSaved();
    public void realmSet$isSaved(boolean value);
}
