/*
 * Parcelable pair of a public id and an optional in-memory bitmap, so photos can travel inside
 * Intents or Bundles. writeToParcel and the Parcel constructor must keep the same field order, the
 * id first and then the bitmap. Adding a field means changing both in step.
 */
package com.renbetro.renbetro;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class FormPhoto implements Parcelable {
    private String publicId;
    private Bitmap bitmap;

    public FormPhoto(String publicId, Bitmap bitmap) {
        this.publicId = publicId;
        this.bitmap = bitmap;
    }

    protected FormPhoto(Parcel in) {
        publicId = in.readString();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Creator<FormPhoto> CREATOR = new Creator<FormPhoto>() {
        @Override
        public FormPhoto createFromParcel(Parcel in) {
            return new FormPhoto(in);
        }

        @Override
        public FormPhoto[] newArray(int size) {
            return new FormPhoto[size];
        }
    };

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(publicId);
        // A null bitmap is written as a null marker and read back as null, which ImagesAdapter
        // treats as "load by publicId".
        dest.writeParcelable(bitmap, flags);
    }
}
