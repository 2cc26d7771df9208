/*
 * Looks up users by username through the server's user lookup endpoint and reports them to a
 * SellerFetchUpdater. Connectivity is checked before any request. The request runs asynchronously,
 * and a successful response is a JSON array converted to User objects. Those users are appended to
 * userList on the UI thread and reported as a copy, so results accumulate until clearList. Other
 * outcomes are reported as a message with a null list, except the token-error status, which ejects
 * the user instead.
 */
package com.renbetro.renbetro.Seller;

import android.app.Activity;

import com.google.gson.Gson;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerInteractor {

    /**
     * Read once in the constructor. All requests from this instance use it.
     */
    private String token;
    private SellerFetchUpdater sellerFetchUpdater;
    private List<User> userList;
    private Activity activity;

    public SellerInteractor(SellerFetchUpdater sellerFetchUpdater, Activity activity) {
        token = Constant.currentUser().getUserToken();
        this.sellerFetchUpdater = sellerFetchUpdater;
        this.activity = activity;
        userList = new ArrayList<>();
    }

    public void clearList(){
        userList.clear();
    }

    public void searchSellerByUserName(String userName) {

        // With no connection, the listener is called synchronously on the caller's thread and no
        // request is made.
        if (!Utilities.isConnected(activity)) {
            sellerFetchUpdater.onSellersFetched("No internet connection", null);
            return;
        }

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user/username?lookUp=" + userName)
                .get()
                .addHeader("authorization", "Bearer " + token)
                .addHeader("cache-control", "no-cache")
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Every I/O failure is reported as a connection problem, whatever its cause.
                sellerFetchUpdater.onSellersFetched("Check your internet connection", null);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                if (!response.isSuccessful()) {
                    // The user is ejected and the listener is not called, so the caller receives
                    // no result for this search.
                    if (response.code() == Constant.USER_TOKEN_ERROR){
                        Constant.ejectUser(true, activity);
                    } else {
                        sellerFetchUpdater.onSellersFetched(response.message(), null);
                    }
                } else {
                    String responseStr = response.body().string();
                    Gson gSon = new Gson();

                    try {
                        // The body must be a top-level JSON array. Anything else throws
                        // JSONException and is reported as the generic error.
                        JSONArray jsonArray = new JSONArray(responseStr);
                        final List<User> users = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Each element is mapped to User by Gson's default field-name
                            // matching.
                            User user = gSon.fromJson(jsonObject.toString(), User.class);
                            users.add(user);
                        }

                        // userList is changed only on the UI thread, where clearList runs, and the
                        // listener gets a copy, so clearList never empties the list it shows.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userList.addAll(users);
                                sellerFetchUpdater.onSellersFetched("", new ArrayList<>(userList));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // This runs on OkHttp's thread, not the UI thread.
                        sellerFetchUpdater.onSellersFetched("Something went wrong...",null);
                    }

                }
            }
        });
    }
}
