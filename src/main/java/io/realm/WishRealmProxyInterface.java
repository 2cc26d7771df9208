/*
 * Declares the accessor contract for a wish record: paired realmGet$ and realmSet$ methods for
 * each stored field, mostly strings, plus two int years, a boolean flag and a list of URLHolder
 * entries. An implementing class routes reads and writes of these fields through the pairs, so a
 * field added here needs both a getter and a setter with matching types.
 */
package io.realm;

import com.renbetro.renbetro.URLHolder;

public interface WishRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$partBrandID();
    public void realmSet$partBrandID(String value);
    public String realmGet$partBrandName();
    public void realmSet$partBrandName(String value);
    public String realmGet$partCategoryID();
    public void realmSet$partCategoryID(String value);
    public String realmGet$partCategoryName();
    public void realmSet$partCategoryName(String value);
    public String realmGet$partConditionID();
    public void realmSet$partConditionID(String value);
    public String realmGet$partNumber();
    public void realmSet$partNumber(String value);
    public String realmGet$vehicleModelID();
    public void realmSet$vehicleModelID(String value);
    public String realmGet$vehicleModelName();
    public void realmSet$vehicleModelName(String value);
    public String realmGet$vehicleMakeID();
    public void realmSet$vehicleMakeID(String value);
    public String realmGet$vehicleMakeName();
    public void realmSet$vehicleMakeName(String value);
    /**
     * Year bounds are primitive ints, so unlike the string fields they cannot be null.
     */
    public int realmGet$vehicleYear();
    public void realmSet$vehicleYear(int value);
    public int realmGet$vehicleYearMax();
    public void realmSet$vehicleYearMax(int value);
    /**
     * The photo list holds URLHolder entries, whose own accessors are declared in
     * URLHolderRealmProxyInterface.
     */
    public RealmList<URLHolder> realmGet$formPhotoListRealm();
    public void realmSet$formPhotoListRealm(RealmList<URLHolder> value);
    public String realmGet$ownerId();
    public void realmSet$ownerId(String value);
    public boolean realmGet$matchingEnabled();
    public void realmSet$matchingEnabled(boolean value);
    /**
     * Unlike the year fields, matchesCount is typed as a String, so it can hold null.
     */
    public String realmGet$matchesCount();
    public void realmSet$matchesCount(String value);
    public String realmGet$partType();
    public void realmSet$partType(String value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public String realmGet$createdAt();
    public void realmSet$createdAt(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$itemImgsFolder();
    public void realmSet$itemImgsFolder(String value);
}
