/*
 * Holds one wish record, a Realm object keyed by objectId with vehicle make, model and year range,
 * part type, category, number, brand and condition, plus a photo list and match data. The
 * interactors build instances from server JSON with Gson, which fills fields by name, so JSON keys
 * must match them, including formPhotoListRealm for the photos, and then store them with
 * copyToRealmOrUpdate. The list adapter reads them for display. Most accessors return fields as
 * stored; getPartConditionID alone turns condition codes into display labels, while
 * getPartCleanCondition returns the raw code.
 */
package com.renbetro.renbetro.Wish;

import com.renbetro.renbetro.URLHolder;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Wish extends RealmObject {

    /**
     * Realm and Gson both create instances through this no-argument constructor.
     */
    public Wish() {}

    /**
     * Alias of getMatchingEnabled; both read the same field.
     */
    public boolean isMatchingEnabled(){
        return getMatchingEnabled();
    }

    /**
     * Primary key: copyToRealmOrUpdate replaces a stored row with the same id, and the interactors
     * derive URLHolder ids from it.
     */
    @PrimaryKey
    private String objectId;
    /**
     * May be null when the JSON has no such key; the adapter checks for null and empty before
     * reading the first entry.
     */
    private RealmList<URLHolder> formPhotoListRealm;
    private String ownerId;
    private String name;
    private String note;
    private String itemImgsFolder;
    /**
     * Held as text but parsed with Integer.parseInt by the adapter, so when matching is enabled it
     * must be a decimal integer such as "3".
     */
    private String matchesCount;
    private boolean matchingEnabled;
    private String createdAt;
    private int vehicleYear;
    private int vehicleYearMax;
    private String vehicleMakeID;
    private String vehicleMakeName;
    private String vehicleModelID;
    private String vehicleModelName;
    private String partType;
    private String partCategoryID;
    private String partCategoryName;
    private String partNumber;
    private String partBrandID;
    private String partBrandName;
    private String partConditionID;

    /**
     * Accessor pair for formPhotoListRealm under another name; Gson ignores these methods and uses
     * the field name.
     */
    public RealmList<URLHolder> getRealmList() { return formPhotoListRealm; };

    public void setRealmList(RealmList <URLHolder> formPhotoListRealm) {
        this.formPhotoListRealm = formPhotoListRealm;
    }





    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getItemImgsFolder() {
        return itemImgsFolder;
    }

    public void setItemImgsFolder(String itemImgsFolder) {
        this.itemImgsFolder = itemImgsFolder;
    }

    public String getMatchesCount() {
        return matchesCount;
    }

    public void setMatchesCount(String matchesCount) {
        this.matchesCount = matchesCount;
    }

    public boolean getMatchingEnabled() {
        return matchingEnabled;
    }

    public void setMatchingEnabled(boolean matchingEnabled) {
        this.matchingEnabled = matchingEnabled;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getVehicleYear() {
        return vehicleYear;
    }

    public void setVehicleYear(int vehicleYear) {
        this.vehicleYear = vehicleYear;
    }

    public int getVehicleYearMax() {
        return vehicleYearMax;
    }

    public void setVehicleYearMax(int vehicleYearMax) {
        this.vehicleYearMax = vehicleYearMax;
    }

    public String getVehicleMakeID() {
        return vehicleMakeID;
    }

    public void setVehicleMakeID(String vehicleMakeID) {
        this.vehicleMakeID = vehicleMakeID;
    }

    public String getVehicleMakeName() {
        return vehicleMakeName;
    }

    public void setVehicleMakeName(String vehicleMakeName) {
        this.vehicleMakeName = vehicleMakeName;
    }

    public String getVehicleModelID() {
        return vehicleModelID;
    }

    public void setVehicleModelID(String vehicleModelID) {
        this.vehicleModelID = vehicleModelID;
    }

    public String getVehicleModelName() {
        return vehicleModelName;
    }

    public void setVehicleModelName(String vehicleModelName) {
        this.vehicleModelName = vehicleModelName;
    }

    public String getPartType() {
        return partType;
    }

    public void setPartType(String partType) {
        this.partType = partType;
    }

    public String getPartCategoryID() {
        return partCategoryID;
    }

    public void setPartCategoryID(String partCategoryID) {
        this.partCategoryID = partCategoryID;
    }

    public String getPartCategoryName() {
        return partCategoryName;
    }

    public void setPartCategoryName(String partCategoryName) {
        this.partCategoryName = partCategoryName;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public String getPartBrandID() {
        return partBrandID;
    }

    public void setPartBrandID(String partBrandID) {
        this.partBrandID = partBrandID;
    }

    public String getPartBrandName() {
        return partBrandName;
    }

    public void setPartBrandName(String partBrandName) {
        this.partBrandName = partBrandName;
    }

    /**
     * Returns a display label, not the stored value: null gives "", and the four known codes map
     * to labels, e.g. "used" gives "Original Used" and "nos" gives "NOS". Any other value, such as
     * "custom", is returned unchanged.
     */
    public String getPartConditionID() {
        if (partConditionID == null) {
            return "";
        }
        switch (partConditionID) {
            case "nos":
                return "NOS";
            case "used":
                return "Original Used";
            case "repro":
                return "Reproduction";
            case "restored":
                return "Original Restored";
            default:
                return partConditionID;
        }
    }

    /**
     * Returns the stored code itself, with null turned into "", for callers that need the code
     * rather than the label.
     */
    public String getPartCleanCondition() {
        if (partConditionID == null) {
            return "";
        }
        return partConditionID;
    }

    public void setPartConditionID(String partConditionID) {
        this.partConditionID = partConditionID;
    }

    /**
     * Static, so Realm does not store it as a column of each wish.
     */
    public static  final String WISH_EXTRA = "wish_edit";

}
