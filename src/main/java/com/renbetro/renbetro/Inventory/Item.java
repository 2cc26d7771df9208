/*
 * Persists one inventory part listing in Realm, keyed by objectId, with the vehicle it fits (year
 * range, make, model), part details, seller contact fields, price, sale and popular flags and a
 * list of photo URL holders. The constructor starts the numbers at zero and the flags at false,
 * and PreviewItem treats a zero year or price as not set. getPartConditionID turns the stored
 * condition code into a display label, while getPartCleanCondition returns the code itself.
 * matchId is excluded from storage, so it exists only on the Java instance it was set on.
 */
package com.renbetro.renbetro.Inventory;

import com.renbetro.renbetro.URLHolder;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class Item extends RealmObject{

    /**
     * Realm primary key; PreviewItem finds an item by this value and passes it to AddItem under
     * ITEM_EXTRA.
     */
    @PrimaryKey
    private String objectId;
    private String ownerId;
    private Date createdAt;
    private String name;
    private String note;
    /**
     * Lower end of the fitting year range; 0 means no year, and PreviewItem then leaves that
     * field's text unset.
     */
    private int vehicleYear;
    /**
     * Upper end of the year range, with the same 0-means-unset rule as vehicleYear.
     */
    private int vehicleYearMax;
    private String vehicleMakeID;
    private String vehicleMakeName;
    private String vehicleModelID;
    private String vehicleModelName;
    private String partCategoryID;
    private String partCategoryName;
    private String partType;
    private String partNumber;
    private String partBrandID;
    private String partBrandName;
    private String contactMethod;
    private String contactEmail;
    private String contactSMS;
    /**
     * Raw condition code such as "used"; read it through getPartConditionID for a label or
     * getPartCleanCondition for the code.
     */
    private String partConditionID;

   private boolean forSale;
   private boolean isPopular;
   private String itemImgsFolder;
   /**
    * 0 means no price; PreviewItem then shows a placeholder string instead of an amount.
    */
   private float price;
   private int itemMatchCount;
   /**
    * Photos in display order; PreviewItem uses the first one as the large front image.
    */
   private RealmList<URLHolder> formPhotoListRealm;
    private String username;

    /**
     * Intent extra key under which an item's objectId is passed to the edit screen.
     */
    public static final String ITEM_EXTRA = "item_edit";
    /**
     * Ignored by Realm, so this value is not stored and is not present on items read back from a
     * query.
     */
    @Ignore
    private String matchId;


    /**
     * Realm needs a public no-argument constructor; the explicit values match Java's defaults and
     * spell out that 0 and false mean unset.
     */
    public Item(){
        this.vehicleYear = 0;
        this.vehicleYearMax = 0;
        this.price = 0;
        this.itemMatchCount = 0;
        this.forSale = false;
        this.isPopular = false;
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

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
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

    public String getPartType() {
        return partType;
    }

    public void setPartType(String partType) {
        this.partType = partType;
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

    public boolean isForSale() {
        return forSale;
    }

    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    public boolean isPopular() {
        return isPopular;
    }

    public void setPopular(boolean popular) {
        isPopular = popular;
    }

    public String getItemImgsFolder() {
        return itemImgsFolder;
    }

    public void setItemImgsFolder(String itemImgsFolder) {
        this.itemImgsFolder = itemImgsFolder;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getItemMatchCount() {
        return itemMatchCount;
    }

    public void setItemMatchCount(int itemMatchCount) {
        this.itemMatchCount = itemMatchCount;
    }

    /**
     * Accessor for formPhotoListRealm, the photo list, under a generic name.
     */
    public RealmList<URLHolder> getRealmList(){
        return formPhotoListRealm;
    }

    public void setRealmList(RealmList<URLHolder> realmList){
        formPhotoListRealm = realmList;
    }

    /**
     * Despite its name this returns a display label: null gives "", a known code maps to its label
     * (for example "repro" gives "Reproduction"), and any other code is returned unchanged.
     */
    public String getPartConditionID() {

        if(partConditionID == null){
            return "";
        }

        switch (partConditionID){
            case "nos":
                return "NOS";
            case "repro":
                return "Reproduction";
            case "used":
                return "Original Used";
            case "restored":
                return "Original Restored";

            default:
                return partConditionID;
        }

    }

    /**
     * Returns the stored code without mapping, so "restored" stays "restored"; null still becomes
     * "".
     */
    public String getPartCleanCondition(){
        if(partConditionID == null){
            return "";
        }
        return partConditionID;
    }

    public void setPartConditionID(String partConditionID) {
        this.partConditionID = partConditionID;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getContactMethod() {
        return contactMethod;
    }

    public void setContactMethod(String contactMethod) {
        this.contactMethod = contactMethod;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactSMS() {
        return contactSMS;
    }

    public void setContactSMS(String contactSMS) {
        this.contactSMS = contactSMS;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
