package com.renbetro.renbetro.Utils;

/**
 * Realm field names of Item and Wish used to sort the lists.
 */
public class Sorter {
    public static final String FOR_SALE = "forSale";
    public static final String IS_POPULAR = "isPopular";
    public static final String MATCHES_COUNT = "matchesCount";
    public static final String MATCHING_ON = "matchingEnabled";
    public static final String MIN_YEAR = "vehicleYear";
    public static final String MAX_YEAR = "vehicleYearMax";
    public static final String MAKE = "vehicleMakeName";
    public static final String MODEL = "vehicleModelName";
    public static final String CATEGORY = "partCategoryName";
}
