/*
 * Sends one user field change to the server as an authenticated JSON PUT and reports the outcome
 * to an UpdateUserContract delegate. An empty string means success and any other string is an
 * error text, except that a token error ejects the user with no delegate call. The request runs
 * asynchronously, so results arrive off the UI thread.
 */
package com.renbetro.renbetro.Settings;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class SettingsInteractor {

    private UpdateUserContract delegate;
    private Activity activity;
    /**
     * Read once when the interactor is built, so the request uses the token of whoever was the
     * current user at that moment.
     */
    private String token = Constant.currentUser().getUserToken();


    public SettingsInteractor(UpdateUserContract delegate, Activity activity) {
        this.delegate = delegate;
        this.activity = activity;
    }

    /**
     * Example: updateUser("username", "alice") sends the body {"username":"alice"}. When offline,
     * the delegate is answered on the caller's thread and no request is made.
     */
    public void updateUser(String key, String value) {
        if (!Utilities.isConnected(activity)) {
            delegate.onUserUpdate("No internet connection");
            return;
        }
        OkHttpClient client = new OkHttpClient();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty(key, value);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), jsonObject.toString());
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user")
                .put(body)
                .addHeader("authorization", "Bearer " + token)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();
        // enqueue returns at once, and both callbacks run on an OkHttp worker thread, which is why
        // the delegates switch to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                // A failure without a message is reported by its class name, never as null.
                delegate.onUserUpdate(e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only the status is used, so the body is closed at once.
                response.body().close();
                // A token error ejects the user; a taken value (username or email) is reported
                // as "<key> already taken", any other failure with the HTTP reason phrase.
                if (!response.isSuccessful()) {
                    System.out.println("Failed " + response);
                    int responseCode = response.code();
                    System.out.println("responseData " + responseCode);
                    if (responseCode == Constant.USER_TOKEN_ERROR) {
                        // The delegate is not called on this path, so a caller's progress
                        // indicator is not dismissed here.
                        Constant.ejectUser(true, activity);
                    } else if (responseCode == Constant.USERNAME_TAKEN) {
                        delegate.onUserUpdate(key + " already taken");
                    } else {
                        delegate.onUserUpdate(response.message());
                    }
                } else {
                    delegate.onUserUpdate("");
                }
            }
        });
    }
}
