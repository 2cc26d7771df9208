/*
 * Deletes an inventory item on the server. Once the server accepts the delete or answers 400, it
 * removes the item's image folder from Backendless file storage and its record from the local
 * Realm database. The result reaches the DeleteItemProtocol as one message: an empty string for
 * success, otherwise an error text. A token error calls Constant.ejectUser instead.
 */
package com.renbetro.renbetro.Inventory;

import android.app.Activity;

import com.backendless.Backendless;
import com.backendless.async.callback.AsyncCallback;
import com.backendless.exceptions.BackendlessFault;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.io.IOException;

public class InventoryDelete {

    private String userName;
    private String token;
    private DeleteItemProtocol deleteItemProtocol;
    private Activity activity;

    public InventoryDelete(DeleteItemProtocol deleteItemProtocol, Activity activity) {
        User user = Constant.currentUser();
        // Token and user name are captured once. Both are used later, the name to build the image
        // folder path.
        token = user.getUserToken();
        userName = user.getUsername();
        this.deleteItemProtocol = deleteItemProtocol;
        this.activity = activity;
    }

    public void deleteItem(final String objId, final String imgsFolder) {
        OkHttpClient client = new OkHttpClient();
        Request request;
        // A DELETE with a null body, where the item id forms the last path segment.
        request = new Request.Builder()
                .url(Constant.BASE_URI()+"api/item/" + objId)
                .delete(null)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer "+token)
                .addHeader("cache-control", "no-cache")
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                try {
                    // A null exception message throws here and is caught below, giving the generic
                    // error.
                    if (e.getMessage().contains("Network is unreachable")) {
                        deleteItemProtocol.onDeletedItem("No internet connection");
                    } else {
                        deleteItemProtocol.onDeletedItem("Something went wrong");
                    }
                } catch (NullPointerException nullPointer) {
                    deleteItemProtocol.onDeletedItem("Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    if (response.code() == Constant.USER_TOKEN_ERROR) {
                        Constant.ejectUser(true, activity);

                    } else if (response.code() == 400) {
                        // Bad request: still remove the item locally
                        deleteFromOtherSources(objId, imgsFolder);
                    } else {
                        // Any other failure leaves the local item and its images untouched.
                        deleteItemProtocol.onDeletedItem(response.message());
                    }
                } else {
                    String responseData = response.body().string();
                    System.out.println("RESPONSE DELETING ITEM "+ responseData);
                    deleteFromOtherSources(objId, imgsFolder);
                }
            }
        });
    }

    private void deleteFromOtherSources(String objectId, String imgsFolder) {
        // The folder removal is only started here, and its outcome is not reported.
        deleteItemImgs(imgsFolder);
        // Success is reported before the Realm delete runs, so a listener reading Realm right away
        // may still find the item.
        deleteItemProtocol.onDeletedItem("");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmQuery<Item> queryItem = realm.where(Item.class).equalTo("objectId", objectId);
        Item results = queryItem.findFirst();
        // A missing stored item is not an error, and the transaction commits with no change.
        if (results != null) {
            results.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    public void deleteItemImgs(String imgsFolder) {
        // The remote path is built from the user name captured in the constructor and the item's
        // folder.
        String url = Utilities.dirConstructor(userName, imgsFolder);
        Backendless.Files.remove(url, new AsyncCallback<Void>() {
            @Override
            public void handleResponse(Void response) {
            }

            @Override
            public void handleFault(BackendlessFault fault) {
            }
        });
    }
}
