/*
 * Carries parsed search criteria for a part between Android components as a Parcelable: make,
 * model, part category and brand as ItemFormKeyValue, a years array, and part type and number as
 * strings. writeToParcel and the Parcel constructor handle the seven fields in the same fixed
 * order, and CREATOR rebuilds instances from that stream.
 */
package com.renbetro.renbetro;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ParseResult implements Parcelable{

    private ItemFormKeyValue make;
    private ItemFormKeyValue model;
    private ItemFormKeyValue partCategory;
    private ItemFormKeyValue partBrand;
    private String[] years;
    private String partType;
    private String partNumber;

    public ParseResult() {
        // Starts with a two-slot years array whose entries are null.
        this.years = new String[2];
    }

    /**
     * partBrand, partType and partNumber stay null here, and years is the caller's array as
     * passed.
     */
    public ParseResult(ItemFormKeyValue make, ItemFormKeyValue model, ItemFormKeyValue partCategory, String[] years) {
        this.make = make;
        this.model = model;
        this.partCategory = partCategory;
        this.years = years;
    }

    public ItemFormKeyValue getMake() {
        return make;
    }

    public void setMake(ItemFormKeyValue make) {
        this.make = make;
    }

    public ItemFormKeyValue getModel() {
        return model;
    }

    public void setModel(ItemFormKeyValue model) {
        this.model = model;
    }

    public ItemFormKeyValue getPartCategory() {
        return partCategory;
    }

    public void setPartCategory(ItemFormKeyValue partCategory) {
        this.partCategory = partCategory;
    }

    public String[] getYears() {
        return years;
    }

    public void setYears(String[] years) {
        this.years = years;
    }

    public ItemFormKeyValue getPartBrand() {
        return partBrand;
    }

    public void setPartBrand(ItemFormKeyValue partBrand) {
        this.partBrand = partBrand;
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

    @Override
    public String toString() {
        // Calls getName on make and model, so both must be set or this throws
        // NullPointerException; partCategory and partBrand are not printed.
        return "ParseResult{" +
                "make=" + make.getName() +
                ", model=" + model.getName() +
                ", years=" + Arrays.toString(years) +
                ", partType='" + partType + '\'' +
                ", partNumber='" + partNumber + '\'' +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing the order on only one
     * side would misread every later field.
     */
    protected ParseResult(Parcel in) {
        make = in.readParcelable(ItemFormKeyValue.class.getClassLoader());
        model = in.readParcelable(ItemFormKeyValue.class.getClassLoader());
        partCategory = in.readParcelable(ItemFormKeyValue.class.getClassLoader());
        partBrand = in.readParcelable(ItemFormKeyValue.class.getClassLoader());
        // A null years array written by writeStringArray comes back as null here.
        years = in.createStringArray();
        partType = in.readString();
        partNumber = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(make, flags);
        dest.writeParcelable(model, flags);
        dest.writeParcelable(partCategory, flags);
        dest.writeParcelable(partBrand, flags);
        dest.writeStringArray(years);
        dest.writeString(partType);
        dest.writeString(partNumber);
    }

    /**
     * Android looks up this static CREATOR field when unparceling.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ParseResult> CREATOR = new Parcelable.Creator<ParseResult>() {
        @Override
        public ParseResult createFromParcel(Parcel in) {
            return new ParseResult(in);
        }

        @Override
        public ParseResult[] newArray(int size) {
            return new ParseResult[size];
        }
    };

}
