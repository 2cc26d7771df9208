/*
 * Deletes a wish on the server with an authenticated HTTP DELETE, then removes its image folder
 * from Backendless file storage and its row from the local Realm. deleteItem sends the request
 * asynchronously, and the callback does one of three things: it ejects the user, reports an error
 * to the DeleteItemProtocol, or runs the local cleanup. The user and username are read once, when
 * the object is built, so an existing instance does not see a later sign-in change. Each path
 * except ejection makes one onDeletedItem call, with an empty string for success.
 */
package com.renbetro.renbetro.Wish;

import android.app.Activity;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.renbetro.renbetro.Inventory.DeleteItemProtocol;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.IOException;

public class WishDelete {

    private User user = Constant.currentUser();
    private DeleteItemProtocol deleteItemProtocol;
    private Activity activity;
    private String token;

    /**
     * Taken from the same user snapshot as the field above, and passed to Utilities.dirConstructor
     * to build the image folder path.
     */
    private String userName = user != null ? user.getUsername() : null;

    public WishDelete(DeleteItemProtocol mDeleteItemProtocol, Activity activity) {
        this.deleteItemProtocol = mDeleteItemProtocol;
        this.activity = activity;
    }

    public void deleteItem(final String objectId, final String imgsFolder) {
        OkHttpClient client = new OkHttpClient();

        // The token is read on each call, but from the user captured at construction.
        if(user == null) {
            Constant.ejectUser(true, activity);
        } else {
            token = user.getUserToken();
        }

        Request request = new Request.Builder()
                .url(Constant.BASE_URI()+"api/wish/" + objectId)
                .delete(null)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + token)
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue returns at once, and both callbacks run on an OkHttp worker thread rather than
        // the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    // getMessage can return null; the NullPointerException that follows is caught
                    // below and reported with the generic message.
                    if (e.getMessage().contains("Network is unreachable")) {
                        deleteItemProtocol.onDeletedItem("No internet connection");
                    } else {
                        deleteItemProtocol.onDeletedItem("Something went wrong");
                    }
                } catch (NullPointerException ex) {
                    deleteItemProtocol.onDeletedItem("Something went wrong");
                }

                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                     System.out.println("The Error " + response);
                    // A response with the Constant.USER_TOKEN_ERROR code ejects the user and makes
                    // no onDeletedItem call.
                    if (response.code() == Constant.USER_TOKEN_ERROR) {
                        Constant.ejectUser(true, activity);
                    } else if (response.code() == 400) {
                        deleteFromOtherSources(objectId, imgsFolder);
                    } else {
                        // For any other failure, the HTTP reason phrase becomes the error text the
                        // listener shows.
                        deleteItemProtocol.onDeletedItem(response.message());
                    }
                } else {
                    deleteFromOtherSources(objectId, imgsFolder);
                }
            }
        });
    }

    /**
     * Runs on the OkHttp callback thread, so it opens and closes its own Realm instance. Image
     * removal is only started, and success is reported before the local row is deleted. A wish
     * with no local copy is skipped.
     */
    private void deleteFromOtherSources(String objectId, String imgsFolder) {
        deleteItemImgs(imgsFolder);
        deleteItemProtocol.onDeletedItem("");

        Realm mRealm = Realm.getDefaultInstance();
        mRealm.beginTransaction();
        Wish theItem =
                mRealm.where(Wish.class)
                        .equalTo("objectId", objectId)
                        .findFirst();
        if (theItem != null) {
            theItem.deleteFromRealm();
        }
        mRealm.commitTransaction();
        mRealm.close();
    }

    /**
     * Both Backendless callbacks are empty, so the outcome of the removal is not passed on to
     * anyone.
     */
    public void deleteItemImgs(String itemImgsFolderName) {
        System.out.println("Going to delete " + itemImgsFolderName);
        // No remove call is made for a null or empty folder name.
        if (itemImgsFolderName != null && !itemImgsFolderName.isEmpty()) {
            System.out.println("Passed the IF statement " + itemImgsFolderName);
            String folderUrl = Utilities.dirConstructor(userName, itemImgsFolderName);
            Backendless.Files.remove(folderUrl, new AsyncCallback<Void>() {
                @Override
                public void handleResponse(Void response) {

                }

                @Override
                public void handleFault(BackendlessFault fault) {

                }
            });
        }
    }
}
