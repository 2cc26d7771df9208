/*
 * Sends sign-up, token-login and profile requests to the backend with OkHttp and reports results
 * through the SignUpContract given to the constructor, passing false as the third argument for
 * sign-up and true for login. Login is a chain: a successful token response becomes a User holding
 * the email and access_token, which getUser uses to fetch the profile, store it in the default
 * Realm and only then report success. A successful sign-up strips the personal fields and saves
 * the rest through TempUserTable as unconfirmed. Callbacks run on an OkHttp worker thread, so the
 * receiver must switch threads for UI work.
 */
package com.renbetro.renbetro.Logins;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import io.realm.Realm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthHelpers {

    /**
     * Single receiver for every message this class reports; it is called from OkHttp's worker
     * thread, not the UI thread.
     */
    public SignUpContract signUpContract;

    public AuthHelpers(SignUpContract contract){
        this.signUpContract = contract;
    }

    /**
     * Posts the caller's JSON to api/user and reports a message, a success flag and false for
     * isSigningIn; the same object is later mutated on success.
     */
    public void signUp(final JsonObject userDetails){
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, userDetails.toString());
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("cache-control", "no-cache")
                .addHeader("postman-token", "77e7470b-6489-d93d-9a4b-8554ab45c942")
                .build();

        // enqueue returns at once; exactly one of the two callbacks runs later on a background
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Runs when no HTTP response arrived at all, such as no network or a timeout.
                signUpContract.onSignUpRequestRespond("Check your internet connection", false, false);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String jsonData;
                if ( ! response.isSuccessful() ) {
                    // The body can be read only once, so it is kept as a string and parsed twice
                    // below.
                    jsonData = response.body().string();
                    try {
                        // nextValue only peeks at the top-level JSON type, because the server's
                        // error bodies arrive either as an object or as an array; a body that is
                        // not JSON throws JSONException and ends at the generic message.
                        Object json = new JSONTokener(jsonData).nextValue();
                        if ( json instanceof JSONObject ){
                            JSONObject errorObject = new JSONObject(jsonData);
                            String status = errorObject.getString("statusCode");
                            // Only the email-exists code gets its own message from an
                            // object-shaped error; any other code falls through to the generic
                            // one.
                            if ( status.equals(Constant.EMAIL_EXISTS) ){
                                signUpContract.onSignUpRequestRespond("User with the same email already exists", false, false);
                                return;
                            }
                        } else if ( json instanceof JSONArray ){
                            JSONArray errorObject = new JSONArray(jsonData);
                            // Only the first array element's statusCode is compared; an empty
                            // array throws JSONException and so also ends at the generic message.
                            String status = errorObject.getJSONObject(0).getString("statusCode");
                            if ( status.equals(Constant.USERNAME_EXISTS) ){
                                signUpContract.onSignUpRequestRespond("User with the same username already exists", false, false);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when no known code matched or parsing failed; the returns above keep
                    // each request down to a single report.
                    signUpContract.onSignUpRequestRespond("Something went wrong...", false, false);

                } else {
                    // Success is reported before the local save, so the UI can react while the
                    // temp record is still being written.
                    signUpContract.onSignUpRequestRespond("", true, false);
                    // With the fields sent by Authentications.signUpAction, the object {email,
                    // username, password, phonenum, name, buyerCommPref} shrinks to {email} and
                    // then gains isConfirmed=false.
                    userDetails.remove("username");
                    userDetails.remove("password");
                    userDetails.remove("phonenum");
                    userDetails.remove("name");
                    userDetails.remove("buyerCommPref");
                    userDetails.addProperty("isConfirmed", false);
                    TempUserTable.saveTempUser(userDetails);
                }
            }
        });
    }

    /**
     * Requests an access token with the password grant against connect/token; it does not report
     * success itself but hands a successful token on to getUser.
     */
    public void logIn(final String email, String password){
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
        RequestBody body = RequestBody.create(mediaType, "client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET&grant_type=password&scope=renbeTro_scope&username="+formEncode(email)+"&password="+formEncode(password));
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "connect/token")
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                signUpContract.onSignUpRequestRespond("Check your internet connection", false, true);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String responseJsonData;
                // Any non-2xx status gives the same message without reading the body;
                // Authentications may swap it for a more specific one based on its TempUserTable
                // state.
                if ( ! response.isSuccessful() )
                {
                    signUpContract.onSignUpRequestRespond("Invalid or unregistered email. Please be sure email being entered is registered and confirmed.",
                            false, true);

                } else {
                    responseJsonData = response.body().string();
                    try {
                        // Only access_token is read; if that key is missing, JSONException leads
                        // to the generic failure message.
                        JSONObject userLoginsObject = new JSONObject(responseJsonData);
                        User user = new User();
                        user.setEmail(email);
                        user.setUserToken(userLoginsObject.getString("access_token"));
                        // The chain continues here, and success is reported only once the profile
                        // has been stored.
                        getUser(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        signUpContract.onSignUpRequestRespond("Something went wrong...", false, true);
                    }

                }
            }
        });
    }

    //encode a value for use in a form-urlencoded body
    private static String formEncode(String value){
        // String.valueOf turns a null argument into the text "null", so URLEncoder never receives
        // null.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this fallback, which returns
            // unencoded text, is not expected to run.
            return text;
        }
    }

    /**
     * Fetches the profile with the bearer token from logIn, stores it and reports the final result
     * of a login.
     */
    public void getUser(final User loginsInfo){
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(Constant.BASE_URI() + "api/user")
                .get()
                .addHeader("authorization", "Bearer " + loginsInfo.getUserToken())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The exception's own message is shown as-is, unlike the fixed texts used
                // elsewhere.
                signUpContract.onSignUpRequestRespond(e.getMessage(), false, true);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if ( ! response.isSuccessful()  ){
                    signUpContract.onSignUpRequestRespond("Something went wrong.", false, true);
                } else {
                    Gson gson = new Gson();
                    // Gson maps the response JSON onto User fields; the token from logIn is then
                    // set on the result so the stored record carries it.
                    User user = gson.fromJson(response.body().charStream(), User.class);
                    //save user to realm database table
                    user.setUserToken(loginsInfo.getUserToken());
                    // A Realm instance is opened on this worker thread and closed after the
                    // commit; copyToRealmOrUpdate replaces a stored row with the same primary key
                    // instead of adding a second one.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(user);
                    realm.commitTransaction();
                    realm.close();

                    // Reported only after the commit, so the receiver can read the saved user from
                    // Realm straight away.
                    signUpContract.onSignUpRequestRespond("", true, true);
                }
            }
        });
    }
}
