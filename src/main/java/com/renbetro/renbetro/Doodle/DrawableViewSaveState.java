/*
 * Saved view state that carries the drawn SerializablePath list through a Parcel. writeToParcel
 * writes the parent state and then the list by Java serialization. The Parcel constructor reads
 * them back in the same order. It then rebuilds each path's drawing with loadPathPointsAsQuadTo,
 * and the platform creates instances through CREATOR.
 */
package com.renbetro.renbetro.Doodle;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.renbetro.renbetro.Doodle.draw.SerializablePath;

import java.util.ArrayList;

public class DrawableViewSaveState extends View.BaseSavedState {
    private ArrayList<SerializablePath> paths;

    public DrawableViewSaveState(Parcel in) {
        super(in);
        paths = (ArrayList<SerializablePath>) in.readSerializable();
        for (SerializablePath path : paths) {
            path.loadPathPointsAsQuadTo();
        }
    }

    public DrawableViewSaveState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(paths);
    }

    public static final Creator<DrawableViewSaveState> CREATOR
            = new Creator<DrawableViewSaveState>() {
        public DrawableViewSaveState createFromParcel(Parcel in) {
            return new DrawableViewSaveState(in);
        }

        public DrawableViewSaveState[] newArray(int size) {
            return new DrawableViewSaveState[size];
        }
    };

    public ArrayList<SerializablePath> getPaths() {
        return paths;
    }

    public void setPaths(ArrayList<SerializablePath> paths) {
        this.paths = paths;
    }
}
