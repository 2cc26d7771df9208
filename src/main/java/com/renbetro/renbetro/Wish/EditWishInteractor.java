/*
 * Sends edited wish JSON in an authorized PUT to the wish's own URL and, on success, saves the
 * updated wish returned by the server in the default Realm, replacing the stored copy with the
 * same id. The request runs asynchronously with OkHttp. Results are reported through the
 * FetchUpdater given to the constructor: an empty message after saving, otherwise an error text. A
 * token-error status hands the activity to Constant.ejectUser instead. Error responses and the raw
 * success body are also printed to standard output.
 */
package com.renbetro.renbetro.Wish;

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

class EditWishInteractor {

    private Activity activity;
    private User user;
    private FetchUpdater fetchUpdater;

    public EditWishInteractor(Activity activity, FetchUpdater fetchUpdater) {
        this.activity = activity;
        // Taken once here; updateWish reads the bearer token from this user, so it must be
        // non-null when updateWish is called.
        this.user = Constant.currentUser();
        this.fetchUpdater = fetchUpdater;
    }

    /**
     * wishId is appended to the path as given, so it must already be a valid path segment.
     */
    public void updateWish(String postBody, String wishId) {
        final OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json");
        final RequestBody body = RequestBody.create(JSON, postBody);
        // PUT to "api/wish/" plus the id, e.g. id "w7" targets BASE_URI + "api/wish/w7"; the body
        // is sent exactly as given.
        final Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/wish/" + wishId)
                .put(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + user.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();
        // Callbacks run on an OkHttp worker thread after updateWish has returned, so the updater
        // is notified off the calling thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // Only a message containing "Network is unreachable" yields the no-connection
                // text; any other IOException gives the generic one.
                if (e.getMessage().contains("Network is unreachable")) {
                    fetchUpdater.onFethedItems("No internet connection");
                } else {
                    fetchUpdater.onFethedItems("Something went wrong");
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The error body is not read, so it is closed to release the connection.
                    response.body().close();
                    // Prints the response's string form before branching, whichever error code it
                    // carries.
                    System.out.println("The Error " + response);
                    // An auth-token rejection logs the user out rather than reporting; other
                    // failures pass the HTTP reason phrase to the updater.
                    if ( response.code() == Constant.USER_TOKEN_ERROR ) {
                        Constant.ejectUser(true, activity);
                    } else {
                        fetchUpdater.onFethedItems(response.message());
                    }
                } else {
                    final String responseData = response.body().string();
                    try {
                        // A JSONObject parse first turns malformed text into a JSONException
                        // caught below; Gson then maps it, with Dates read as UTC by the
                        // registered adapter.
                        final JSONObject jObject = new JSONObject(responseData);
                        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
                        Wish wish  = gson.fromJson(jObject.toString(),Wish.class);
                        // Ids for the photo holders are the wish id followed by a 1-based counter:
                        // "w7" with three photos gives "w71", "w72", "w73".
                        int i = 0;
                        for (URLHolder urlHolder : wish.getRealmList()) {
                            i++;
                            urlHolder.setObjectId(wish.getObjectId().concat(String.valueOf(i)));
                        }

                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // The primary key decides insert or replace, so the edited wish overwrites
                        // its earlier stored version.
                        realm.copyToRealmOrUpdate(wish);
                        realm.commitTransaction();
                        realm.close();

                        fetchUpdater.onFethedItems("");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        fetchUpdater.onFethedItems("Something went wrong");
                    }
                    // Reached after both the saved and the JSONException path, so the raw body is
                    // printed even when parsing failed.
                    System.out.println("Response data " + responseData);
                }
            }
        });
    }
}
