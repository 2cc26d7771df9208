package com.renbetro.renbetro.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.renbetro.renbetro.Inventory.Item;
import com.renbetro.renbetro.Logins.Authentications;
import com.renbetro.renbetro.NotificationClass;
import com.renbetro.renbetro.URLHolder;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Wish.Wish;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import io.realm.Realm;

/**
 * Server address, shared keys and status codes, and the session helpers (current user, logout,
 * eject).
 */
public class Constant {

    // Values of User.buyerCommPref.
    public static final String EMAIL = "email";
    public static final String SMS = "sms";

    // HTTP status codes.
    public static final int USER_TOKEN_ERROR = 401;
    public static final int USERNAME_TAKEN = 409;

    // "statusCode" values the server sends when sign-up is refused.
    public static final String EMAIL_EXISTS = "1001";
    public static final String USERNAME_EXISTS = "1002";

    /**
     * Boolean extra for Authentications: true shows "Session has expired".
     */
    public static final String EJECTED = "ejected";

    // Ids of SharedPrefs rows; each one remembers that a hint was seen.
    public static final String PREF_Seen_ITEM = "seen_item";
    public static final String PREF_Seen_WISH = "seen_wish";
    public static final String PREF_CONTACT_POPUP = "contact_popup";
    public static final String PREF_CONTACT_POPUP_SETTINGS = "contact_popup_settings";

    /**
     * The one setting that points the app at its server. Callers append relative paths, so it ends
     * with "/".
     */
    public static String BASE_URI() {
        return "http://localhost:8765/";
    }

    /**
     * Full URL of a stored relative path such as "MMSImages/alice/item1/uuid.jpg".
     */
    public static String imageURL(String path) {
        return BASE_URI() + "files/" + path;
    }

    /**
     * Same URL as imageURL, for Universal-Image-Loader.
     */
    public static String imageString(String path) {
        return imageURL(path);
    }

    /**
     * The signed-in user, or null. The Realm is left open, so the returned object stays managed
     * and can be changed inside a transaction.
     */
    public static User currentUser() {
        return Realm.getDefaultInstance().where(User.class).findFirst();
    }

    /**
     * Deletes the stored user with its items and wishes, then opens the sign-in screen with no way
     * back. Callable from any thread; the screen change runs on the UI thread.
     */
    public static void ejectUser(final boolean sessionExpired, final Activity activity) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(User.class);
        realm.delete(Item.class);
        realm.delete(Wish.class);
        realm.delete(URLHolder.class);
        // The next sign-in sends this device's push token again, for whoever signs in.
        NotificationClass notification = realm.where(NotificationClass.class).findFirst();
        if (notification != null) notification.setShouldUpdate(true);
        realm.commitTransaction();
        realm.close();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, Authentications.class);
                intent.putExtra(EJECTED, sessionExpired);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    /**
     * Ends the token on the server. Only the token is used, because ejectUser usually deletes the
     * user right after. The answer is ignored.
     */
    public static void logOutUser(String token) {
        OkHttpClient client = new OkHttpClient();

        MediaType JSON = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(JSON, "{}");

        Request request = new Request.Builder()
                .url(BASE_URI() + "api/user/logout")
                .post(body)
                .addHeader("content-type", "application/json")
                .addHeader("authorization", "Bearer " + token)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                response.body().close();
            }
        });
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
