package com.renbetro.renbetro.ImageUploaders;

import android.graphics.Bitmap;
import android.util.Log;

import com.renbetro.renbetro.FormPhoto;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.UploadImgInteractor;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.UUID;

/**
 *  Helper class for uploading multiple images, one after another.
 *
 */
public class UploadOperation implements UploadHandler {

    /**
     * Counts finished uploads and is also the index of the next bitmap to send, since uploads run
     * one at a time.
     */
    private int totalUploads = 0;
    private String imgsFolder;
    private ArrayList<Bitmap> bitmapHolders = new ArrayList<>();
    /**
     * Existing public ids go in first, so newly uploaded urls always follow them.
     */
    private RealmList<URLHolder> urlHolders = new RealmList<>();
    private UploadDoneObserver uploadDoneObserver;
    private UploadImgInteractor uploadImgInteractor = new UploadImgInteractor(this);

    // Constructor
    public UploadOperation(ArrayList<FormPhoto> photos, UploadDoneObserver uploadDoneObserver, String imgsFolder) {
        this.uploadDoneObserver = uploadDoneObserver;
        // Fills both lists before the folder is chosen. imgsFolder must be non-null, or isEmpty
        // throws.
        filterOnlyBitmaps(photos);
        // Keep the given folder; only create a new one when none is set and there are photos.
        if (imgsFolder.isEmpty() && photos.size() > 0) {
            // The photo count includes photos that already have public ids, so a blank folder gets
            // a new UUID even when nothing needs uploading.
            this.imgsFolder = UUID.randomUUID().toString();
        } else {
            this.imgsFolder = imgsFolder;
        }
    }

    // Preparing for uploading.
    public void startUploading() {
        // Tell the interactor which folder to upload into
        uploadImgInteractor.setItemImgsFolder(imgsFolder);
        // if no image were selected, skip this method
        if (bitmapHolders.size() == 0) {
            uploadDoneObserver.onUploadFinished("", urlHolders, uploadImgInteractor.getItemImgsFolder());
        } else {
            // Only the first bitmap is sent here; onSuccess sends the rest one after another.
            uploadImgInteractor.uploadImages(bitmapHolders.get(totalUploads));
        }
    }

    /*
     * Split the list of FormPhoto: photos that already have a public id
     * go straight to the url holders, the rest are queued as bitmaps to upload.
     */
    public void filterOnlyBitmaps(ArrayList<FormPhoto> photos) {
        for (FormPhoto photo : photos) {
            if (photo.getPublicId() == null || photo.getPublicId().isEmpty()) {
                bitmapHolders.add(photo.getBitmap());
            } else {
                urlHolders.add(new URLHolder(null,photo.getPublicId()));
            }
        }
    }

    // Upload Callback
    @Override
    public void onSuccess(String url) {
        urlHolders.add(new URLHolder(null, url));
        totalUploads += 1;
        // With two bitmaps, the second success sets totalUploads to 2 and reports the full list.
        if (totalUploads == bitmapHolders.size()) {
            uploadDoneObserver.onUploadFinished("", urlHolders, uploadImgInteractor.getItemImgsFolder());
        } else {
            // Upload the next bitmap
            uploadImgInteractor.uploadImages(bitmapHolders.get(totalUploads));
        }
    }

    // Upload Callback
    @Override
    public void onFailed(String error) {
        Log.d("UPLOADFAILED", error);
        // The chain stops here: remaining bitmaps are never sent, and the observer gets a null
        // list and an empty folder.
        uploadDoneObserver.onUploadFinished(error, null, "");
    }
}
