package com.renbetro.renbetro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A form choice (make, model, part category or brand): the database id and the name shown. The
 * id may be null. writeToParcel and the Parcel constructor keep the same order: id, then name.
 */
public class ItemFormKeyValue implements Parcelable {
    private String id;
    private String name;

    public ItemFormKeyValue(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected ItemFormKeyValue(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<ItemFormKeyValue> CREATOR = new Creator<ItemFormKeyValue>() {
        @Override
        public ItemFormKeyValue createFromParcel(Parcel in) {
            return new ItemFormKeyValue(in);
        }

        @Override
        public ItemFormKeyValue[] newArray(int size) {
            return new ItemFormKeyValue[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
