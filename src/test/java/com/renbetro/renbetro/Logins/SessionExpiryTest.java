/*
 * Checks that a token ended on the server sends the user back to sign-in. Once the token is logged
 * out, MainActivity finishes and starts Authentications with EJECTED set, and the current user is
 * cleared. The sign-in screen then shows an expiry toast, and DispatchActivity routes to sign-in
 * as well.
 */
package com.renbetro.renbetro.Logins;

import android.app.Activity;
import android.content.Intent;

import com.renbetro.renbetro.DispatchActivity;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Test
    public void anEndedTokenSendsTheUserBackToSignIn() {
        User user = TestSupport.signedInUser();
        // Logging out through the API ends the token on the server while the app still holds the
        // user locally.
        TestSupport.ok("POST", "api/user/logout", user.getUserToken(), "{}");

        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes by itself after its token check, so this polls for it.
        TestSupport.waitFor(() -> main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Authentications.class.getName(), next.getComponent().getClassName());
        // The default of false means this passes only when the extra was set to true.
        assertTrue(next.getBooleanExtra(Constant.EJECTED, false));
        assertNull(Constant.currentUser());

        // Building sign-in from the ejecting Intent is what raises the expiry toast checked next.
        Robolectric.buildActivity(Authentications.class, next).setup();
        assertEquals("Session has expired. Please log in again", ShadowToast.getTextOfLatestToast());

        // A fresh dispatch must also go to sign-in, showing that no user remains stored.
        Activity dispatch = Robolectric.buildActivity(DispatchActivity.class).setup().get();
        assertEquals(Authentications.class.getName(),
                shadowOf(dispatch).getNextStartedActivity().getComponent().getClassName());
    }
}
