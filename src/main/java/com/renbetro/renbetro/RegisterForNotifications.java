/*
 * Registers this device's push token with the backend by POSTing a JSON body with deviceID and
 * deviceOS "Android" to Constant.BASE_URI() plus "api/user/device". The request carries the
 * current user's token as a Bearer authorization header and runs asynchronously on OkHttp, so the
 * caller returns at once. The outcome is only printed and is not reported back.
 */
package com.renbetro.renbetro;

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

public class RegisterForNotifications {

    public static void sendRegistrationToServer(String refreshedToken){

        //token, deviceOs

        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever fields were
        // set.
        try {
            jsonObject.put("deviceID", refreshedToken);
            jsonObject.put("deviceOS", "Android");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        OkHttpClient client = new OkHttpClient();
        User current = Constant.currentUser();
        // With no signed-in user the header becomes "Bearer " with nothing after it.
        String token = "";
        if (current != null) {
            token = current.getUserToken();
        }

        MediaType JSON
                = MediaType.parse("application/json");

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());


        String url = Constant.BASE_URI() + "api/user/device";
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + token)
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue runs the call on OkHttp's background thread, so these callbacks do not run on
        // the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request request, final IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(final Response response) throws IOException {

                // A non-2xx response is only printed, and no retry is made.
                if (!response.isSuccessful()) {
                    System.out.println("The Error Notification " + response);
                } else {
                    // Reads the whole body into memory just to print it.
                    String jsonData = response.body().string();
                    System.out.println("Response NOTIFICATIONS " + jsonData);
                }

            }
        });
    }
}
