/*
 * Batch upload result: an empty error with the URL list and folder, or an error.
 */
package com.renbetro.renbetro.ImageUploaders;

import com.renbetro.renbetro.URLHolder;

import io.realm.RealmList;

public interface UploadDoneObserver {
    void onUploadFinished(String error, RealmList<URLHolder> urlList, String imgsFolder);
}
