/*
 * Declares paired realmGet$ and realmSet$ accessors, one pair per field, for an item record. The
 * fields cover identifiers, owner and username, creation date, part and vehicle details, price,
 * sale and popularity flags, contact details, a match count and a list of photos. Each getter
 * returns the same type its matching setter accepts, so code written against this interface can
 * read and write every field without knowing the Realm class behind it.
 */
package io.realm;

import com.renbetro.renbetro.URLHolder;

import java.util.Date;

public interface ItemRealmProxyInterface {
    public String realmGet$objectId();
    public void realmSet$objectId(String value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$ownerId();
    public void realmSet$ownerId(String value);
    /**
     * createdAt is the only Date-typed field; the other scalars are String, int, float or boolean.
     */
    public Date realmGet$createdAt();
    public void realmSet$createdAt(Date value);
    public String realmGet$partType();
    public void realmSet$partType(String value);
    public String realmGet$partConditionID();
    public void realmSet$partConditionID(String value);
    public String realmGet$itemImgsFolder();
    public void realmSet$itemImgsFolder(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$vehicleMakeID();
    public void realmSet$vehicleMakeID(String value);
    public String realmGet$vehicleMakeName();
    public void realmSet$vehicleMakeName(String value);
    public String realmGet$vehicleModelID();
    public void realmSet$vehicleModelID(String value);
    public String realmGet$vehicleModelName();
    public void realmSet$vehicleModelName(String value);
    /**
     * Model years are held as primitive ints, so these accessors can never carry null, unlike the
     * String fields.
     */
    public int realmGet$vehicleYear();
    public void realmSet$vehicleYear(int value);
    public int realmGet$vehicleYearMax();
    public void realmSet$vehicleYearMax(int value);
    public String realmGet$partBrandID();
    public void realmSet$partBrandID(String value);
    public String realmGet$partBrandName();
    public void realmSet$partBrandName(String value);
    public String realmGet$partCategoryID();
    public void realmSet$partCategoryID(String value);
    public String realmGet$partCategoryName();
    public void realmSet$partCategoryName(String value);
    public String realmGet$partNumber();
    public void realmSet$partNumber(String value);
    /**
     * Price is a primitive float, like the flags below, so it cannot be null either.
     */
    public float realmGet$price();
    public void realmSet$price(float value);
    public String realmGet$note();
    public void realmSet$note(String value);
    public boolean realmGet$forSale();
    public void realmSet$forSale(boolean value);
    public boolean realmGet$isPopular();
    public void realmSet$isPopular(boolean value);
    public String realmGet$contactMethod();
    public void realmSet$contactMethod(String value);
    public String realmGet$contactSMS();
    public void realmSet$contactSMS(String value);
    public String realmGet$contactEmail();
    public void realmSet$contactEmail(String value);
    public int realmGet$itemMatchCount();
    public void realmSet$itemMatchCount(int value);
    /**
     * The photo list is the only collection accessor, holding URLHolder elements in a RealmList.
     */
    public RealmList<URLHolder> realmGet$formPhotoListRealm();
    public void realmSet$formPhotoListRealm(RealmList<URLHolder> value);
}
