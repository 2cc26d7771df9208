/*
 * Tests the sign-in screen against the test server. typeEmail types an address and moves focus to
 * the password field, which triggers an email lookup; it then waits for all Backendless call
 * threads to end. Covered: a successful sign-in that opens MainActivity, marks the TempUserTable
 * row confirmed and pre-fills the next start when remember-me is ticked; refusals for an
 * unconfirmed email, a wrong password and an empty password; and a failed profile fetch.
 */
package com.renbetro.renbetro.Logins;

import android.app.Dialog;
import android.widget.CheckBox;

import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static com.renbetro.renbetro.Logins.AuthUi.error;
import static com.renbetro.renbetro.Logins.AuthUi.text;
import static com.renbetro.renbetro.Logins.AuthUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void start() {
        TestSupport.startServer();
    }

    /** A sign-in screen with the email typed and the password field focused (which looks the email up). */
    private static Authentications typeEmail(String email) {
        Authentications screen = Robolectric.buildActivity(Authentications.class).setup().get();
        type(screen, R.id.email_input_id, email);
        // Moving focus to the password field starts the email lookup, and awaitBackendless waits
        // until it has finished.
        screen.findViewById(R.id.passw_child_id).requestFocus();
        AuthUi.awaitBackendless();
        return screen;
    }

    private static void signIn(Authentications screen, String password) {
        type(screen, R.id.password_input_id, password);
        screen.findViewById(R.id.btnSignin).performClick();
    }

    /** An account, confirmed or not, with the pending record the app keeps for it. */
    private static String account(boolean confirmed) {
        String username = TestSupport.unique("user");
        String email = username + "@example.com";
        // A confirmed account comes from newAccount; an unconfirmed one is created by a raw POST
        // to api/user. Either way, a TempUserTable row records the confirmed flag.
        if (confirmed) {
            TestSupport.newAccount(username);
        } else {
            TestSupport.ok("POST", "api/user", null, "{\"email\":\"" + email + "\",\"username\":\"" + username
                    + "\",\"password\":\"" + TestSupport.PASSWORD + "\",\"name\":\"Jane Doe\"}");
        }
        TestSupport.ok("POST", "data/TempUserTable", null,
                "{\"email\":\"" + email + "\",\"isConfirmed\":" + confirmed + "}");
        return email;
    }

    @Test
    public void signInOpensMainAndRememberMeFillsTheNextStart() throws Exception {
        final String email = TestSupport.newAccount(TestSupport.unique("user"));
        final Authentications screen = typeEmail(email);
        ((CheckBox) screen.findViewById(R.id.checkBoxId)).performClick();
        signIn(screen, TestSupport.PASSWORD);
        // The sign-in finishes asynchronously, so this peeks without consuming until an Intent has
        // been started.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(email, Constant.currentUser().getEmail());
        AuthUi.awaitBackendless();
        // Waits for background calls, then checks that sign-in set isConfirmed on the
        // TempUserTable row.
        assertTrue(AuthUi.tempUsers(email).get(0).getAsJsonObject().get("isConfirmed").getAsBoolean());

        // A second start with remember-me ticked must show the saved email and password and the
        // ticked checkbox.
        Authentications next = Robolectric.buildActivity(Authentications.class).setup().get();
        assertEquals(email, text(next, R.id.email_input_id));
        assertEquals(TestSupport.PASSWORD, text(next, R.id.password_input_id));
        assertTrue(((CheckBox) next.findViewById(R.id.checkBoxId)).isChecked());
    }

    @Test
    public void refusedSignInsSayWhy() {
        final Authentications unconfirmed = typeEmail(account(false));
        signIn(unconfirmed, TestSupport.PASSWORD);
        // The unconfirmed refusal appears as an error on the email field, not as a popup.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error(unconfirmed, R.id.email_input_id) != null;
            }
        });
        assertEquals("Please confirm your email via the email link sent.", error(unconfirmed, R.id.email_input_id));

        Authentications wrong = typeEmail(account(true));
        signIn(wrong, "wrong-password");
        assertEquals("Invalid password. IF you do not remember your password please click the \"Forgot Password?\""
                + " link to reset it.", AuthUi.awaitPopup().getContentText());

        Authentications empty = typeEmail(account(true));
        // The current latest dialog is kept so the check below can show that an empty password
        // opens no new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        signIn(empty, "");
        assertEquals("password field is empty", error(empty, R.id.password_input_id));
        assertSame(shown, ShadowDialog.getLatestDialog());

        // None of the refused attempts may start an activity or leave a current user behind.
        assertNull(shadowOf(unconfirmed).getNextStartedActivity());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(Constant.currentUser());
    }

    @Test
    public void aFailedProfileFetchAfterTheTokenOpensNothing() {
        Authentications screen = Robolectric.buildActivity(Authentications.class).setup().get();
        User user = new User();
        user.setEmail("someone@example.com");
        user.setUserToken("ended-token");
        // Calls getUser with an ended token, which exercises the path where the profile fetch
        // fails after sign-in.
        new AuthHelpers(screen).getUser(user);
        // Waits for either outcome, so a wrongly started activity fails the asserts below rather
        // than the wait.
        TestSupport.waitFor(() -> AuthUi.shownDialog() != null || shadowOf(screen).peekNextStartedActivity() != null);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Something went wrong.", AuthUi.awaitPopup().getContentText());
        assertNull(Constant.currentUser());
    }
}
