/*
 * Declares getter and setter pairs for an object id and URL string.
 */
package io.realm;

public interface URLHolderRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$publicIDurl();
    public void realmSet$publicIDurl(String value);
}
