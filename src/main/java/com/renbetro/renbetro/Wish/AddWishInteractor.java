/*
 * Sends a new wish as a JSON body in an authorized POST to the server's wish endpoint and, on
 * success, stores the wish that the server returns in the default Realm. The call is asynchronous
 * through OkHttp. Results go back through the FetchUpdater given to the constructor: an empty
 * message once the wish is saved, or an error text. A token-error status instead passes the
 * activity to Constant.ejectUser.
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

public class AddWishInteractor {
    private Activity activity;
    private User user;
    private FetchUpdater fetchUpdater;

    public AddWishInteractor(Activity activity, FetchUpdater fetchUpdater) {
        this.activity = activity;
        // Read once at construction; addWish takes the bearer token from it, so it must be
        // non-null before a request is built.
        this.user = Constant.currentUser();
        this.fetchUpdater = fetchUpdater;
    }

    public void addWish(final String postBody) {
        final OkHttpClient client = new OkHttpClient();
        final MediaType JSON = MediaType.parse("application/json");
        // postBody is sent unchanged, so the caller must pass the wish already serialised as JSON.
        final RequestBody body = RequestBody.create(JSON, postBody);
        final Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/wish")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + user.getUserToken())
                .addHeader("cache-control", "no-cache")
                .build();
        // enqueue returns at once; both callbacks run later on an OkHttp worker thread, so
        // fetchUpdater is called off the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                // A missing network route is told apart from other I/O failures only by the
                // exception's message text.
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
                   // A rejected token ejects the user instead of reporting; other non-2xx codes
                   // pass the HTTP reason phrase, such as "Not Found" for 404.
                   if ( response.code() == Constant.USER_TOKEN_ERROR ) {
                        Constant.ejectUser(true, activity);
                    } else {
                        fetchUpdater.onFethedItems(response.message());
                    }
                } else {
                    final String responseData = response.body().string();
                    try {
                        // Parsing into a JSONObject first makes malformed text raise
                        // JSONException, which the catch reports; the text is then handed to Gson,
                        // whose adapter reads Date fields as UTC.
                        final JSONObject jObject = new JSONObject(responseData);
                        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
                        Wish wish  = gson.fromJson(jObject.toString(),Wish.class);
                        // Photo holders get ids from the wish id plus a 1-based index, so wish
                        // "w7" with two photos gives "w71" and "w72".
                        int i = 0;
                        for (URLHolder urlHolder : wish.getRealmList()) {
                            i++;
                            urlHolder.setObjectId(wish.getObjectId().concat(String.valueOf(i)));
                        }

                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // Inserts or replaces by the objectId primary key, so a wish with an
                        // already stored id overwrites the stored copy.
                        realm.copyToRealmOrUpdate(wish);
                        realm.commitTransaction();
                        realm.close();

                        fetchUpdater.onFethedItems("");
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        fetchUpdater.onFethedItems("Something went wrong");
                    }
                }
            }
        });
    }
}
