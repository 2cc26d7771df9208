/*
 * Uploads one bitmap as a JPEG with a random name to Backendless file storage and reports the
 * outcome to an UploadHandler. The folder path comes from the current user's username plus an item
 * folder set beforehand through setItemImgsFolder. The handler receives the stored file's relative
 * path on success or the fault message on failure.
 */
package com.renbetro.renbetro;

import android.graphics.Bitmap;
import android.util.Log;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.backendless.files.BackendlessFile;
import com.renbetro.renbetro.ImageUploaders.UploadHandler;
import com.renbetro.renbetro.Utils.Constant;

import java.util.UUID;

public class UploadImgInteractor {
    private UploadHandler uploadHandler;
    private User user;
    private String itemImgsFolder;

    public UploadImgInteractor(UploadHandler _uploadHandler){
        this.uploadHandler = _uploadHandler;
        // The user is captured once here, so later uploads keep using this user even if the
        // current user changes.
        user = Constant.currentUser();
    }

    public void setItemImgsFolder(String name){itemImgsFolder = name;}

    public String getItemImgsFolder(){return itemImgsFolder;}

    public void uploadImages(Bitmap bitmap){
        //for each images create a random name
        final String path = "MMSImages/"+user.getUsername()+"/"+itemImgsFolder;
        final String imgName = UUID.randomUUID().toString().concat(".jpg");
        // Compresses at JPEG quality 80 and runs asynchronously; the callbacks fire after this
        // method returns.
        Backendless.Files.Android.upload(bitmap, Bitmap.CompressFormat.JPEG, 80, imgName, path, new AsyncCallback<BackendlessFile>() {
            @Override
            public void handleResponse(BackendlessFile response) {
                Log.d("FILEWURL",response.getFileURL());
                // Passes the relative storage path, e.g. "MMSImages/ann/f1/<uuid>.jpg", not the
                // URL logged above.
                uploadHandler.onSuccess(path.concat("/").concat(imgName));
            }

            @Override
            public void handleFault(BackendlessFault fault) {
                Log.d("Error",fault.getMessage());
                uploadHandler.onFailed(fault.getMessage());
            }
        });
    }
}
