/*
 * Robolectric tests that drive the settings tab of MainActivity, and the edit screens its rows
 * open, against the server that TestSupport talks to. Each test checks both what the screen shows
 * and what GET api/user returns. openSettings fills the two fields that the row and text helpers
 * read, so it has to run before them in each test. Dialogs are found by their title across every
 * dialog ShadowDialog has recorded, rather than by taking the latest one, because SweetAlert
 * popups and progress dialogs can stack. Each edit screen is started from the intent its row
 * fires, filled in and confirmed, and then main is resumed.
 */
package com.renbetro.renbetro.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renbetro.renbetro.Logins.Authentications;
import com.renbetro.renbetro.Logins.TestSupport;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Settings.SMSVerification.SMSVerification;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.renbetro.renbetro.Logins.TestSupport.ok;
import static com.renbetro.renbetro.Logins.TestSupport.unique;
import static com.renbetro.renbetro.Logins.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the Robolectric runner, so activities, the main looper and dialogs all run inside the
 * JVM and the shadows can inspect them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Title of the popup that opening settings shows; tests count its showings by this exact text
     * through sweet and shownCount.
     */
    private static final String POPUP = "If we find a match, buyers might contact you.";

    /**
     * Set by openSettings; openRow pauses and stops it, and confirmAndReturn restarts and resumes
     * it, so those two calls must come in pairs.
     */
    private ActivityController<MainActivity> main;
    /**
     * Root view of the fragment in contentContainer; each openSettings call replaces it with the
     * view of a new MainActivity.
     */
    private View settings;

    /** Starts MainActivity, taps the settings tab and waits for the first buyerCommPref answer. */
    private void openSettings() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // bottom bar can be clicked at once.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.bottomBar).findViewById(R.id.tab_settings).performClick();
        // Idling the main looper lets the fragment work started by the tab click run before
        // findFragmentById looks for the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        settings = main.get().getSupportFragmentManager().findFragmentById(R.id.contentContainer).getView();
        // This needs at least one dialog to have been shown by this point, because the latest
        // dialog is dereferenced before it is checked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Casts without checking, so the id must name a TextView or a subclass of it.
     */
    private String shown(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Taps a settings row and starts the screen its intent names. */
    private <T extends Activity> T openRow(int rowId, Class<T> screen) {
        // The row click only records an intent; Robolectric starts nothing, so the test builds the
        // next screen itself from that intent.
        settings.findViewById(rowId).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Moving main through pause and stop mirrors leaving the screen; confirmAndReturn later
        // calls restart and resume, which need main to be stopped.
        main.pause().stop();
        // Passing the recorded intent means any extras set by the row reach the new screen.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Confirms the screen's success dialog, which closes it, and returns to the settings screen. */
    private void confirmAndReturn(Activity screen, String title) {
        // The success dialog may appear only after a server reply, so this polls for it before
        // confirming.
        waitFor(() -> sweet(title) != null);
        confirm(sweet(title));
        // Confirming the success dialog has to finish the edit screen; if it does not, the later
        // reads of the settings screen would not reflect a return.
        assertTrue(screen.isFinishing());
        // Brings main back through restart and resume, after which the caller's shown() checks
        // read the settings views.
        main.restart().resume();
    }

    /** The last showing SweetAlertDialog with this title, or null. */
    private static SweetAlertDialog sweet(String title) {
        // Scans every dialog shown so far and keeps the last one that matches, so when a title
        // appeared twice the most recent dialog still showing wins.
        SweetAlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // contentEquals compares the characters of the title's CharSequence, so styled title
            // text still matches the plain string.
            if (d instanceof SweetAlertDialog && d.isShowing() && title.contentEquals(
                    ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText())) {
                found = (SweetAlertDialog) d;
            }
        }
        return found;
    }

    /** How many SweetAlertDialogs with this title were shown. */
    private static int shownCount(String title) {
        // Unlike sweet, this ignores isShowing, so it counts every showing during the test,
        // dismissed ones included; two opens without confirming give 2.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof SweetAlertDialog && title.contentEquals(
                    ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText())) n++;
        }
        return n;
    }

    private static void confirm(SweetAlertDialog d) {
        // Clicks the confirm button itself, so whatever click handler the dialog has runs, just as
        // it would for a user.
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Idling runs the work the click posted to the main looper, such as a dismiss or a
        // follow-up dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the error popup, once it shows. */
    private static String errorPopup() {
        // The error popup usually follows a server reply, so this polls until it is showing.
        waitFor(() -> sweet("Error") != null);
        SweetAlertDialog d = sweet("Error");
        String text = ((TextView) d.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
        // Dismissing it means a later errorPopup call cannot find this same dialog again, because
        // sweet only matches dialogs still showing.
        d.dismiss();
        return text;
    }

    /** Clicks the button with this label on the activity's screen. */
    private static void press(Activity a, String label) {
        // The label is the assertion message, so a missing button, or one that has no click
        // listener, fails with the text that was sought.
        assertTrue(label, press(a.getWindow().getDecorView(), label));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean press(View v, String label) {
        // performClick returns true only when a listener handled the click, so a matching button
        // that has no listener counts as not pressed.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return v.performClick();
        // Depth-first search in child order; the first matching button found is the one pressed.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (press(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    private static EditText type(Activity a, int id, String text) {
        View view = a.findViewById(id);
        // Accepts the id of either a TextInputLayout or a plain EditText, and returns the field so
        // the caller can read its error.
        EditText field = view instanceof TextInputLayout ? ((TextInputLayout) view).getEditText() : (EditText) view;
        field.setText(text);
        return field;
    }

    private static JsonObject serverUser(String token) {
        // Reads the user record the server holds for this token, so tests can compare the stored
        // fields with what the screen shows.
        return new JsonParser().parse(ok("GET", "api/user", token, null)).getAsJsonObject();
    }

    /** Sends a code to the typed number and answers the code the Sinch stand-in sent. */
    private static String sendCode(SMSVerification screen, String number) {
        type(screen, R.id.sms_phone_id, number);
        screen.findViewById(R.id.sms_send_id).performClick();
        // The newest line logged under this tag describes the message that was sent.
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SinchVerification");
        String msg = sms.get(sms.size() - 1).msg;
        // Strips spaces, parentheses, dots and hyphens before comparing; for example "(555)
        // 123-4567" becomes "5551234567".
        assertTrue(msg, msg.startsWith("SMS to " + number.replaceAll("[ ().-]", "")));
        // The code is taken as the last four characters of the log line.
        return msg.substring(msg.length() - 4);
    }

    @Test
    public void settingsScreenShowsTheUserAndItsRowsWork() {
        User first = TestSupport.signedInUser();
        // Stores a phone number on the server first; signing in again afterwards gives the user
        // the app holds the number, which makes the SMS choice valid.
        ok("PUT", "api/user", first.getUserToken(), "{\"phonenum\":\"5551234567\"}");
        User user = TestSupport.signIn(first.getEmail());
        String token = user.getUserToken();
        openSettings();

        assertEquals(user.getEmail(), shown(R.id.email_settings_id));
        assertEquals(user.getUsername(), shown(R.id.username_settings_id));
        // The expected full name is "Name " followed by the username, as TestSupport's accounts
        // are created.
        assertEquals("Name " + user.getUsername(), shown(R.id.full_name_settings_id));
        assertEquals("5551234567", shown(R.id.mobile_settings_id));
        // Opening settings must have shown the buyer-contact popup.
        assertNotNull(sweet(POPUP));

        // With a phone number stored, choosing SMS is accepted; the change is awaited locally and
        // then checked on the server.
        settings.findViewById(R.id.sms_pref_id).performClick();
        waitFor(() -> Constant.SMS.equals(Constant.currentUser().getBuyerCommPref()));
        assertEquals(Constant.SMS, serverUser(token).get("buyerCommPref").getAsString());

        // Parallel arrays: each row at index i must open the page at the same index, so both need
        // the same length and order.
        int[] rows = {R.id.terms_id, R.id.privacy_id, R.id.website_id};
        String[] pages = {"http://tradesite.example/terms.html", "http://tradesite.example/privacy.html",
                "http://tradesite.example"};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            Intent page = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i], page.getDataString());
        }

        // Logging out asks for confirmation first; after it the server rejects the old token with
        // 401.
        settings.findViewById(R.id.logout_id).performClick();
        confirm(sweet("Log out"));
        waitFor(() -> TestSupport.http("GET", "api/user", token, null).startsWith("401"));
        Intent signIn = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(Authentications.class.getName(), signIn.getComponent().getClassName());
        // The default is true, so a missing EJECTED extra fails this check as well as one set to
        // true.
        assertFalse(signIn.getBooleanExtra(Constant.EJECTED, true));
        assertNull(Constant.currentUser());
    }

    @Test
    public void smsWithoutPhoneFallsBackToEmailAndThePopupShowsUntilAcknowledged() {
        // This account has no phone number, so choosing SMS must fail and fall back to email.
        User user = TestSupport.signedInUser();
        openSettings();
        assertEquals(1, shownCount(POPUP));
        RadioButton sms = settings.findViewById(R.id.sms_pref_id);
        sms.performClick();
        // "Oh snap!" is the refusal shown for SMS without a phone; confirming it lets the fallback
        // go on.
        confirm(sweet("Oh snap!"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The fallback moves the radio to email, updates the local user and saves email on the
        // server.
        assertTrue(((RadioButton) settings.findViewById(R.id.email_pref_id)).isChecked());
        assertEquals(Constant.EMAIL, Constant.currentUser().getBuyerCommPref());
        assertEquals(Constant.EMAIL, serverUser(user.getUserToken()).get("buyerCommPref").getAsString());

        // The popup shows again on the next open because it was never confirmed, so the count
        // rises to 2.
        openSettings();
        assertEquals(2, shownCount(POPUP));
        // After it is confirmed, a third open adds no showing and the count stays at 2.
        confirm(sweet(POPUP));
        openSettings();
        assertEquals(2, shownCount(POPUP));
    }

    @Test
    public void editScreensSaveThroughTheServerAndShowOnReturn() {
        User user = TestSupport.signedInUser();
        String token = user.getUserToken(), email = user.getEmail();
        openSettings();

        UsernameChange username = openRow(R.id.username_id, UsernameChange.class);
        String newName = unique("renamed");
        type(username, R.id.change_username_id, newName);
        press(username, "Change username");
        confirmAndReturn(username, "Username updated");
        assertEquals(newName, shown(R.id.username_settings_id));
        assertEquals(newName, serverUser(token).get("username").getAsString());

        FullNameChange fullName = openRow(R.id.fullname_id, FullNameChange.class);
        // Leading and trailing spaces are typed on purpose; the saved and shown name is trimmed to
        // "Jane Roe".
        type(fullName, R.id.change_fullname_id, "  Jane Roe ");
        press(fullName, "Change full name");
        confirmAndReturn(fullName, "Name updated");
        assertEquals("Jane Roe", shown(R.id.full_name_settings_id));
        assertEquals("Jane Roe", serverUser(token).get("name").getAsString());

        EmailChange emailChange = openRow(R.id.email_id, EmailChange.class);
        String newEmail = unique("moved") + "@example.com";
        type(emailChange, R.id.change_email_id, newEmail);
        press(emailChange, "Change email");
        // Changing the email only starts a confirmation: a mail goes to the new address and the
        // dialog names it.
        waitFor(() -> sweet("Email changed") != null);
        assertEquals("Please log in to (" + newEmail + ") email to confirm your email.", ((TextView) sweet("Email changed")
                .findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString());
        assertEquals("Confirm your new email", TestSupport.lastMail(newEmail).get("subject").getAsString());
        confirmAndReturn(emailChange, "Email changed");
        // Until that confirmation is done, settings still shows the old email.
        assertEquals(email, shown(R.id.email_settings_id));

        PasswordChange password = openRow(R.id.password_id, PasswordChange.class);
        type(password, R.id.old_password_id, TestSupport.PASSWORD);
        type(password, R.id.new_password_id, "newsecret99");
        type(password, R.id.re_password_id, "newsecret99");
        // A successful password change signs the user out, so no return to settings follows it.
        press(password, "Change password");
        waitFor(() -> sweet("Password updated") != null);
        confirm(sweet("Password updated"));
        // Sign-out is shown by the server rejecting the old token with 401.
        waitFor(() -> TestSupport.http("GET", "api/user", token, null).startsWith("401"));
        assertEquals(Authentications.class.getName(),
                shadowOf(password).getNextStartedActivity().getComponent().getClassName());
        assertNull(Constant.currentUser());
        // The new password must work for a fresh password grant at connect/token.
        assertTrue(TestSupport.http("POST", "connect/token", null,
                "grant_type=password&username=" + email + "&password=newsecret99").startsWith("200"));
    }

    @Test
    public void editMistakesAreCheckedLocallyOrReportedFromTheServer() {
        String other = unique("other");
        // Starts the server before newAccount runs, since here it is called ahead of signedInUser.
        TestSupport.startServer();
        TestSupport.newAccount(other);
        User user = TestSupport.signedInUser();

        // Built without an intent or settings; each screen works on the signed-in user directly.
        EmailChange email = Robolectric.buildActivity(EmailChange.class).setup().get();
        EditText emailField = type(email, R.id.change_email_id, "not-an-email");
        press(email, "Change email");
        assertEquals("invalid email", emailField.getError().toString());
        // The current email in upper case still counts as unchanged, so the comparison ignores
        // case.
        type(email, R.id.change_email_id, user.getEmail().toUpperCase());
        press(email, "Change email");
        assertEquals("This email is the same as your current email", emailField.getError().toString());
        type(email, R.id.change_email_id, other + "@example.com");
        press(email, "Change email");
        // A taken address passes the local checks and is refused by the server, which reports it
        // in the error popup.
        assertEquals("email already taken", errorPopup());

        UsernameChange username = Robolectric.buildActivity(UsernameChange.class).setup().get();
        EditText nameField = type(username, R.id.change_username_id, "short");
        press(username, "Change username");
        assertEquals("Invalid username (6+ characters)", nameField.getError().toString());
        // The other username in upper case is still taken, so the server's check ignores case as
        // well.
        type(username, R.id.change_username_id, other.toUpperCase());
        press(username, "Change username");
        assertEquals("username already taken", errorPopup());
        // A refused change leaves the local user's username as it was.
        assertEquals(user.getUsername(), Constant.currentUser().getUsername());

        FullNameChange fullName = Robolectric.buildActivity(FullNameChange.class).setup().get();
        // A name made only of spaces counts as blank.
        EditText fullField = type(fullName, R.id.change_fullname_id, "   ");
        press(fullName, "Change full name");
        assertEquals("Must provide a name", fullField.getError().toString());
        type(fullName, R.id.change_fullname_id, user.getFullName());
        press(fullName, "Change full name");
        // Submitting the current name unchanged finishes the screen.
        assertTrue(fullName.isFinishing());

        PasswordChange password = Robolectric.buildActivity(PasswordChange.class).setup().get();
        // The password screen puts its errors on the TextInputLayout, not on the inner EditText.
        TextInputLayout newPass = password.findViewById(R.id.new_password_id);
        // The old password is wrong, but the local checks on length and match come first, so the
        // server is reached only at the third press.
        type(password, R.id.old_password_id, "wrongpass1");
        type(password, R.id.new_password_id, "seven77");
        type(password, R.id.re_password_id, "seven77");
        press(password, "Change password");
        assertEquals("password must be 8+ characters", newPass.getError().toString());
        type(password, R.id.new_password_id, "eight888");
        press(password, "Change password");
        assertEquals("passwords do not match", newPass.getError().toString());
        type(password, R.id.re_password_id, "eight888");
        press(password, "Change password");
        assertEquals("Invalid current password", errorPopup());
        // A failed change leaves the token valid; the first three characters of the reply hold the
        // status code.
        assertEquals(200, Integer.parseInt(TestSupport.http("GET", "api/user", user.getUserToken(), null).substring(0, 3)));

        SMSVerification sms = Robolectric.buildActivity(SMSVerification.class).setup().get();
        String code = sendCode(sms, "555 765 4321");
        // Adds one modulo 10000 and pads to four digits so the code always differs from the sent
        // one and keeps its width; "9999" gives "0000", and "0420" gives "0421".
        type(sms, R.id.sms_code_id, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        sms.findViewById(R.id.sms_verify_id).performClick();
        assertEquals("Wrong code", ((EditText) sms.findViewById(R.id.sms_code_id)).getError().toString());
    }

    @Test
    public void verifiedMobileIsSavedShownAndAllowsSms() {
        User user = TestSupport.signedInUser();
        openSettings();
        SMSVerification sms = openRow(R.id.mobile_id, SMSVerification.class);
        // A formatted number is sent; the saved and shown value holds only its digits,
        // "5551234567".
        String code = sendCode(sms, "(555) 123-4567");
        type(sms, R.id.sms_code_id, code);
        sms.findViewById(R.id.sms_verify_id).performClick();
        confirmAndReturn(sms, "Phone number verified");
        assertEquals("5551234567", shown(R.id.mobile_settings_id));
        assertEquals("5551234567", serverUser(user.getUserToken()).get("phonenum").getAsString());

        settings.findViewById(R.id.sms_pref_id).performClick();
        // Once the number is verified, choosing SMS shows no refusal and is saved directly.
        assertNull(sweet("Oh snap!"));
        waitFor(() -> Constant.SMS.equals(Constant.currentUser().getBuyerCommPref()));
        assertEquals(Constant.SMS, serverUser(user.getUserToken()).get("buyerCommPref").getAsString());
    }
}
