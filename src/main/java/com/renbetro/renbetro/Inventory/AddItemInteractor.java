/*
 * Creates an inventory item on the server and mirrors the server's copy into the local Realm
 * database. addItem posts the given JSON body with the current user's bearer token. The
 * asynchronous OkHttp callback reports the outcome to the FetchUpdater as a single message: an
 * empty string on success, otherwise a short error text. A rejected token instead hands control to
 * Constant.ejectUser and reports nothing. Callbacks run on OkHttp's worker thread, so the
 * FetchUpdater is not called on the UI thread.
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

public class AddItemInteractor {

    private User user;
    private Activity activity;
    private FetchUpdater fetchUpdater;


    public AddItemInteractor(Activity activity, FetchUpdater fetchUpdater) {
        this.activity = activity;
        // The user, and with it the token, is read once here, so a token change after construction
        // is not picked up.
        user = Constant.currentUser();
        this.fetchUpdater = fetchUpdater;
    }

    public void addItem(String postBodyStr) {
        OkHttpClient client = new OkHttpClient();
        Request request;
        //Create Body for request
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, postBodyStr);
        request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/item")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + user.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();

        //Attempting to send data to server
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // String.valueOf turns a null exception message into "null", so this check never
                // throws.
                if (String.valueOf(e.getMessage()).contains("Network is unreachable")) {
                    fetchUpdater.onFethedItems("No internet connection");
                } else {
                    fetchUpdater.onFethedItems("Something went wrong");
                }
                e.printStackTrace();
            }

            //On Successful Connect
            @Override
            public void onResponse(Response response) throws IOException {
                if (!response.isSuccessful()) {
                    System.out.println("The Error " + response);
                    // The body is closed on the error path because it is never read there.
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
                        // Parsing into a JSONObject first makes any response that is not a JSON
                        // object end in the JSONException branch.
                        obj = new JSONObject(responseData);
                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
                                .create();
                        item = gson.fromJson(obj.toString(), Item.class);
                        // Gives each URL holder an id built from the item id plus a 1-based index.
                        // For example, item "abc" with two photos yields "abc1" and "abc2", so
                        // each holder gets a distinct, repeatable id tied to its item.
                        int i = 0;
                        for (URLHolder url : item.getRealmList()) {
                            i += 1;
                            url.setObjectId(item.getObjectId().concat(String.valueOf(i)));
                        }
                        // A fresh Realm instance is opened on this worker thread and closed after
                        // the write, since Realm instances are bound to the thread that opened
                        // them.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(item);
                        realm.commitTransaction();
                        realm.close();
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
