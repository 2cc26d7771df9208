/*
 * Exercises push notifications end to end against the test server: each test registers devices or
 * tokens, triggers pushes, and then reads the server's "pushes" log through pushed to see what was
 * delivered. waitForDevice repeatedly pushes to all devices until one reaches the given device
 * under the user's name. refreshToken runs FirebaseIDService and reads the token that the service
 * stores in the single NotificationClass row, and flagged reports whether that row still awaits
 * sending. The tests cover the admin mass-notification tab, sending a refreshed token on the next
 * MainActivity start, opening the wish list from a notification, and registering the same token
 * again after a different account signs in.
 */
package com.renbetro.renbetro;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.firebase.messaging.RemoteMessage;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MassNotifications.MassNotifications;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.unique;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Whether the server delivered a push with this message (any if null) to this device for this user. */
    private static boolean pushed(String device, String username, String message) {
        // The log is a JSON array whose entries carry deviceID, username and message; the first
        // entry matching all the given fields answers true.
        for (JsonElement e : new JsonParser().parse(ok("GET", "pushes", null, null)).getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("deviceID").getAsString().equals(device) && p.get("username").getAsString().equals(username)
                    && (message == null || p.get("message").getAsString().equals(message))) return true;
        }
        // Reached when the log is empty or no entry matches.
        return false;
    }

    /** Waits until the server holds this device for this user: a push to all devices reaches it under that name. */
    private static void waitForDevice(String device, User user) {
        // A fresh message each time keeps this check's pushes distinct from those of other tests;
        // the body also carries the push password field the endpoint reads.
        String body = "{\"message\":\"" + unique("check") + "\",\"password\":\"PUSH_PASSWORD_PLACEHOLDER\"}";
        // waitFor calls the lambda repeatedly, so every attempt posts another push to all devices
        // and then looks for any push to this device under this username.
        waitFor(() -> ok("POST", "api/user/push", user.getUserToken(), body) != null
                && pushed(device, user.getUsername(), null));
    }

    /** Runs FirebaseIDService as the push host does on a new token; answers the stored token. */
    private static String refreshToken() {
        // Creating the service and then starting it with flags 0 and startId 1 is how the push
        // host would start it after issuing a new token.
        Robolectric.buildService(FirebaseIDService.class).create().startCommand(0, 1);
        // Only the first row is read, so the assertions depend on the service having written its
        // token there with shouldUpdate set.
        NotificationClass stored = TestSupport.realm().where(NotificationClass.class).findFirst();
        assertTrue(stored.isShouldUpdate());
        return stored.getToken();
    }

    /**
     * True while the stored token has not yet been sent to the server.
     */
    private static boolean flagged() {
        return TestSupport.realm().where(NotificationClass.class).findFirst().isShouldUpdate();
    }

    @Test
    public void adminTabPostsTheMessageToTheRegisteredDevices() {
        User admin = TestSupport.signedInUser();
        // The admin row with isActiveForNotification true is what should reveal the hidden admin
        // bar; the device is registered for the admin so that mass pushes have a target.
        ok("POST", "data/Admins", null, "{\"email\":\"" + admin.getEmail() + "\",\"isActiveForNotification\":true}");
        String device = unique("device");
        ok("POST", "api/user/device", admin.getUserToken(), "{\"deviceID\":\"" + device + "\",\"deviceOS\":\"Android\"}");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View adminBar = main.findViewById(R.id.bottomBarHidden);
        // The hidden bar appears asynchronously, so the test polls before clicking the
        // mass-notification tab.
        waitFor(() -> adminBar.getVisibility() == View.VISIBLE);
        adminBar.findViewById(R.id.tab_massNotification).performClick();
        // Idling the main looper runs the fragment transaction that the tab click queued, so
        // contentContainer holds the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
        EditText text = screen.findViewById(R.id.editText);

        String message = unique("Parts sale ");
        text.setText(message);
        screen.findViewById(R.id.button2).performClick();
        Dialog hud = ShadowDialog.getLatestDialog();
        // The label is the second child of the first child of the dialog's content view, which is
        // the layout the test expects the progress hud to use.
        TextView label = (TextView) ((ViewGroup) ((ViewGroup) hud.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals("Message scheduled to be sent shortly!", label.getText().toString());
        waitFor(() -> pushed(device, admin.getUsername(), message));
        // Two seconds of main-looper time let the hud dismiss itself after it has shown its
        // confirmation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(hud.isShowing());

        // An empty message must not reopen the hud, and the final check confirms the server never
        // logged an empty push.
        text.setText("");
        screen.findViewById(R.id.button2).performClick();
        assertFalse(hud.isShowing());
        String next = unique("Next ");
        text.setText(next);
        screen.findViewById(R.id.button2).performClick();
        waitFor(() -> pushed(device, admin.getUsername(), next));
        assertFalse(pushed(device, admin.getUsername(), ""));

        // A failed send answered after the screen is gone reaches hudOutput with no activity.
        MassNotifications screenGone = (MassNotifications) main.getSupportFragmentManager().findFragmentById(R.id.contentContainer);
        // The fragment is captured before the activity is destroyed, so hudOutput runs with no
        // activity attached.
        controller.pause().stop().destroy();
        screenGone.hudOutput("");
    }

    @Test
    public void refreshedTokenIsSentOnTheNextStartAndNotificationsOpenTheWishList() {
        User user = TestSupport.signedInUser();
        // The refreshed token is flagged, and starting MainActivity sends it and clears the flag;
        // waitForDevice then confirms the server knows the token.
        String token = refreshToken();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(flagged());
        waitForDevice(token, user);

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // A message with no data and a body text should post notification id 1 showing that body.
        service.onMessageReceived(new RemoteMessage("server", Collections.<String, String>emptyMap(), "A match for your wish"));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("A match for your wish", shadowOf(notification).getContentText());
        // The notification's content intent targets MainActivity, and launching MainActivity with
        // it should put WishListFragment, tagged WISH_FRAGMENT, into contentContainer.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("WISH_FRAGMENT"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.contentContainer)
                instanceof com.renbetro.renbetro.Wish.WishListFragment);

        // A data-only message with a null body replaces notification 1, which then has null
        // content text.
        service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("wish", "1"), null));
        assertEquals(null, shadowOf(shadowOf(manager).getNotification(1)).getContentText());
    }

    @Test
    public void theDeviceIsRegisteredAgainForTheNextAccountOnThisPhone() {
        User first = TestSupport.signedInUser();
        String token = refreshToken();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForDevice(token, first);

        // The first user is logged out and ejected, then a second account signs in on the same
        // phone; the next MainActivity start must register the same token under the second
        // username and clear the flag.
        Constant.logOutUser(first.getUserToken());
        Constant.ejectUser(false, main);
        User second = TestSupport.signIn(TestSupport.newAccount(unique("second")));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForDevice(token, second);
        assertFalse(flagged());
    }
}
