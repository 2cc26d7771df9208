/*
 * Updates an existing inventory item on the server and stores the returned version in the local
 * Realm database. updateItem sends a PUT with the JSON body to the item's path, authorised by the
 * token of the user read at construction. The asynchronous callback reports to the FetchUpdater on
 * OkHttp's worker thread: an empty string when the item was saved, otherwise an error text. A
 * token error is the exception: it calls Constant.ejectUser and reports nothing.
 */
package com.renbetro.renbetro.Inventory;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renbetro.renbetro.FetchUpdater;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.GsonUTCDateAdapter;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditItemInteractor {

    private User user;
    private Activity activity;
    private FetchUpdater fetchUpdater;

    // Constructor
    public EditItemInteractor(Activity activity, FetchUpdater fetchUpdater) {
        this.activity = activity;
        user = Constant.currentUser();
        this.fetchUpdater = fetchUpdater;
    }

    public void updateItem(String postBodyStr, String itemId) {
        Request request;
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, postBodyStr);
        request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/item/" + itemId)
                .put(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + user.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network-unreachable failure gets its own message. Any other I/O failure,
                // including one with a null message, gets the generic one.
                if (String.valueOf(e.getMessage()).contains("Network is unreachable")) {
                    fetchUpdater.onFethedItems("No internet connection");
                } else {
                    fetchUpdater.onFethedItems("Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    // Only the status line is used on failure, so the unread body is closed here.
                    response.body().close();
                    if (response.code() == Constant.USER_TOKEN_ERROR) {
                        Constant.ejectUser(true, activity);
                    } else
                        fetchUpdater.onFethedItems(response.message());
                } else {
                    String responseData = response.body().string();

                    JSONObject obj = null;
                    Item item;
                    try {
                        obj = new JSONObject(responseData);
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                                .create();
                        // Gson with the UTC date adapter maps the JSON, including its dates, onto
                        // an Item.
                        item = gson.fromJson(obj.toString(), Item.class);
                        // Numbers the item's URL holders from 1 and gives each the id item id plus
                        // number. For example, "x9" with three holders gives "x91", "x92" and
                        // "x93".
                        int i = 0;
                        for (URLHolder url : item.getRealmList()) {
                            i += 1;
                            url.setObjectId(item.getObjectId().concat(String.valueOf(i)));
                        }

                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // copyToRealmOrUpdate overwrites the stored item that has the same primary
                        // key instead of adding a second copy.
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                        realm.close();
                        // Reported only after the Realm commit, so the listener can read the
                        // updated item.
                        fetchUpdater.onFethedItems("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        fetchUpdater.onFethedItems("Something went wrong");
                    }
                    System.out.println("Response data " + responseData);
                }
            }
        });
    }
}
