/*
 * Sends a password change to the server and reports the outcome to an UpdateUserContract as a
 * single string: empty for success, a message otherwise. changePassword builds a JSON body with
 * the new and old passwords and PUTs it to BASE_URI plus "api/user/password" with a bearer token.
 * It runs the request asynchronously with OkHttp's enqueue, so the callbacks run on a background
 * thread and the caller must switch to the UI thread itself. A failed HTTP status, a network
 * failure or an unexpected JSON reply all become an error message.
 */
package com.renbetro.renbetro.Settings;

import android.util.Log;

import com.google.gson.JsonObject;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordInteractor {

    private UpdateUserContract contract;

    public PasswordInteractor(UpdateUserContract contract){
        this.contract = contract;
    }


    public void changePassword(String token, String newPassword, String oldPassword){
        // A new client is created for each call, so none is shared between requests.
        OkHttpClient client = new OkHttpClient();

        JsonObject body = new JsonObject();
        body.addProperty("newPassword", newPassword);
        body.addProperty("oldPassword", oldPassword);

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody requestBody = RequestBody.create(mediaType, body.toString());

        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user/password")
                .put(requestBody)
                .addHeader("authorization", "Bearer " + token)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // getMessage can be null, so toString is the fallback and this path always passes
                // a non-null string.
                contract.onUserUpdate(e.getMessage() != null ? e.getMessage() : e.toString());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {

                if (!response.isSuccessful()) {
                    System.out.println("Password ERROR " + response);
                    // The body is not read on this path, so it is closed before reporting.
                    response.body().close();
                    Log.d("PASSERROR", response.code() + "");
                    // HTTP 400 is reported as a wrong current password; any other failing code
                    // passes on the response's status message, e.g. the reason phrase of a 500.
                    if (response.code() == 400)
                        contract.onUserUpdate("Invalid current password");
                    else
                        contract.onUserUpdate(response.message());
                }
                else {
                    String responseString = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // A successful HTTP status alone is not enough: the JSON statusCode must
                        // be "1009" to report success, and any other value reports a failure.
                        String statusCode = jsonObject.getString("statusCode");

                        if (statusCode.equals("1009"))
                            contract.onUserUpdate("");
                        else
                            contract.onUserUpdate("Updating password failed");

                    } catch (JSONException e) {
                        // An unparseable body or a missing statusCode key lands here and reports
                        // the JSON exception's message.
                        contract.onUserUpdate(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
