/*
 * Requests a password reset for an email address and reports the outcome through an
 * UpdateUserContract. userPasswordRecovery posts a JSON body holding only the email to the
 * backend's reset endpoint without blocking. The contract later receives an empty string on
 * success, or error text when the request fails or the server refuses it.
 */
package com.renbetro.renbetro.Logins;

import com.google.gson.JsonObject;
import com.renbetro.renbetro.Settings.UpdateUserContract;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

class ForgotPasswordInteraction{


    private UpdateUserContract contract;

    public ForgotPasswordInteraction(UpdateUserContract contract) {
        this.contract = contract;
    }

    public void userPasswordRecovery(String email){

        OkHttpClient client = new OkHttpClient();

        JsonObject postBody = new JsonObject();
        postBody.addProperty("email", email);

        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, postBody.toString());

        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user/resetPassword")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .build();

        // enqueue returns at once, and the contract is called later from an OkHttp worker thread,
        // not the caller's thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The exception message can be null, so the contract may receive null here instead
                // of text.
                contract.onUserUpdate(e.getMessage());
                e.printStackTrace();

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is never read, so it is closed at once to free the connection before
                // the status is checked.
                response.body().close();
                if(!response.isSuccessful()){
                    System.out.println("Password ERROR " + response);
                    contract.onUserUpdate("Email you provided doesn't mach with any in our records");
                }else{
                    // An empty string is the success signal; any non-empty text means the reset
                    // did not go through.
                    contract.onUserUpdate("");
                }

            }
        });


    }



}
