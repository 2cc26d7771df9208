/*
 * Drives the sign-up form of the Authentications screen under Robolectric against the local server
 * that TestSupport starts, checking the email check dialog, the popup that answers a submission,
 * per-field validation errors, refusals of a taken email or username, and the generic error.
 * Before each test a fresh activity is built and switched to the sign-up form. The fill helper
 * submits all five fields at once, and signUp also confirms the check dialog and waits for the
 * popup. Names made by TestSupport.unique keep accounts apart across tests that share the one
 * server.
 */
package com.renbetro.renbetro.Logins;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbetro.renbetro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.renbetro.renbetro.Logins.AuthUi.error;
import static com.renbetro.renbetro.Logins.AuthUi.text;
import static com.renbetro.renbetro.Logins.AuthUi.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * The SweetAlert library's confirm button id, pressed both in the email check dialog and in
     * the popups that follow it.
     */
    private static final int CONFIRM = cn.pedant.SweetAlert.R.id.confirm_button;

    private Authentications screen;

    @Before
    public void openSignUpForm() {
        // Runs before the activity is built, so every request these tests make has a server to
        // answer it.
        TestSupport.startServer();
        screen = Robolectric.buildActivity(Authentications.class).setup().get();
        // Switches the screen to its sign-up form, whose field ids fill and text use.
        screen.findViewById(R.id.tvSignupInvoker).performClick();
    }

    /**
     * Every call retypes all five fields and presses Sign Up, so each call is a whole new
     * submission; the validation test relies on this to try one mistake at a time while the other
     * fields stay valid.
     */
    private void fill(String email, String name, String username, String password, String rePassword) {
        type(screen, R.id.email_signup_id, email);
        type(screen, R.id.full_name_signup_id, name);
        type(screen, R.id.username_signup_id, username);
        type(screen, R.id.password_signup_id, password);
        type(screen, R.id.re_password_signup_id, rePassword);
        screen.findViewById(R.id.btnSignup).performClick();
    }

    /** Fills the form, confirms the email in the check dialog and answers the popup that follows. */
    private SweetAlertDialog signUp(String email, String username) {
        // Name and both passwords are fixed and valid, so only the email and username decide how
        // the server answers.
        fill(email, "Jane Doe", username, "password1", "password1");
        SweetAlertDialog check = AuthUi.shownDialog();
        // The check dialog shows the typed email as its title, and its confirm button is labelled
        // "Looks Good!".
        assertEquals(email, check.getTitleText());
        assertEquals("Looks Good!", check.getConfirmText());
        AuthUi.click(check, CONFIRM);
        return AuthUi.awaitPopup();
    }

    @Test
    public void signUpAsksToConfirmTheEmailAndKeepsAPendingRecord() throws Exception {
        // unique appends eight random hex characters, for example "newuser" plus eight characters,
        // so reruns against the same server never hit an "already exists" refusal.
        final String username = TestSupport.unique("newuser");
        final String email = username + "@example.com";
        SweetAlertDialog done = signUp(email, username);

        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        assertEquals("Please check your email " + email
                + " for a link. After you verify your email, can log into your account.", done.getContentText());
        // A successful sign-up empties every one of the five form fields.
        for (int field : new int[]{R.id.email_signup_id, R.id.full_name_signup_id, R.id.username_signup_id,
                R.id.password_signup_id, R.id.re_password_signup_id}) {
            assertEquals("", text(screen, field));
        }
        assertEquals("Confirm your account", TestSupport.lastMail(email).get("subject").getAsString());
        // The pending record is polled for, and waitFor also lets in-flight requests end before
        // the test goes on.
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return AuthUi.tempUsers(email).size() > 0;
            }
        });
        JsonArray rows = AuthUi.tempUsers(email);
        // Exactly one pending row means a single submission stored no duplicate.
        assertEquals(1, rows.size());
        JsonObject row = rows.get(0).getAsJsonObject();
        assertFalse(row.get("isConfirmed").getAsBoolean());
        // The pending record keeps neither the password nor the username.
        assertFalse(row.has("password") || row.has("username"));
    }

    @Test
    public void mistakesInTheFormShowTheirFieldErrorAndSendNothing() {
        String email = TestSupport.unique("form") + "@example.com";
        // Each fill corrects the previous mistake and makes the next one, so only one field is
        // wrong per submission.
        fill("not-an-email", "Jane Doe", "janedoe", "password1", "password1");
        assertEquals("invalid email", error(screen, R.id.email_signup_id));
        // A single space counts as a blank name.
        fill(email, " ", "janedoe", "password1", "password1");
        assertEquals("Can't be blank", error(screen, R.id.full_name_signup_id));
        // "jane5" has five characters, one short of the six the message asks for.
        fill(email, "Jane Doe", "jane5", "password1", "password1");
        assertEquals("Invalid username (6+ characters)", error(screen, R.id.username_signup_id));
        // "pass123" has seven characters, one short of eight.
        fill(email, "Jane Doe", "janedoe", "pass123", "pass123");
        assertEquals("password must be eight or more characters!", error(screen, R.id.password_signup_id));
        // A mismatch is reported on the first password field, not on the repeat field.
        fill(email, "Jane Doe", "janedoe", "password1", "password2");
        assertEquals("passwords don't match", error(screen, R.id.password_signup_id));
        // None of the invalid submissions opened a dialog, so none reached the email check.
        assertNull(ShadowDialog.getLatestDialog());

        // "Edit" in the email check goes back to the form without sending it
        fill(email, "Jane Doe", "janedoe", "password1", "password1");
        SweetAlertDialog check = AuthUi.shownDialog();
        AuthUi.click(check, cn.pedant.SweetAlert.R.id.cancel_button);
        // The latest dialog is still the check itself, so no result popup followed the cancel.
        assertSame(check, ShadowDialog.getLatestDialog());
        assertEquals(email, text(screen, R.id.email_signup_id));
        // An empty outbox for the address shows that no confirmation mail was sent.
        assertEquals("200 []", TestSupport.http("GET", "outbox?to=" + email, null, null));
    }

    @Test
    public void aTakenEmailOrUsernameIsRefused() {
        String taken = TestSupport.unique("taken");
        // newAccount signs the account up and confirms it, so both its email and its username are
        // taken.
        TestSupport.newAccount(taken);
        String other = TestSupport.unique("other");

        // Taken email with a fresh username, so only the email clashes.
        SweetAlertDialog popup = signUp(taken + "@example.com", other);
        assertEquals(SweetAlertDialog.ERROR_TYPE, popup.getAlerType());
        assertEquals("User with the same email already exists", popup.getContentText());
        // Closes the error popup before the form is submitted again.
        AuthUi.click(popup, CONFIRM);

        // Fresh email with the taken username, so only the username clashes.
        popup = signUp(other + "@example.com", taken);
        assertEquals("User with the same username already exists", popup.getContentText());
    }

    @Test
    public void anyOtherRefusalIsAnsweredToo() {
        // the server refuses a name that is no text with a plain 400 that carries no status code
        JsonObject details = new JsonObject();
        // Calls AuthHelpers.signUp directly with JSON, which skips the form's checks and lets name
        // be an object.
        details.addProperty("email", TestSupport.unique("odd") + "@example.com");
        details.addProperty("username", TestSupport.unique("odd"));
        details.add("name", new JsonObject());
        new AuthHelpers(screen).signUp(details);
        SweetAlertDialog popup = AuthUi.awaitPopup();
        assertEquals(SweetAlertDialog.ERROR_TYPE, popup.getAlerType());
        // A refusal with no known status falls back to this generic message.
        assertEquals("Something went wrong...", popup.getContentText());
    }
}
