/*
 * Tests the forgot-password screen. A known email gets a success popup and a reset mail, and
 * confirming the popup returns to sign-in. A malformed email is refused in the field with no
 * dialog at all. An unknown email gets an error popup and the screen stays open.
 */
package com.renbetro.renbetro.Logins;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    private ForgotPassword screen;

    @Before
    public void open() {
        // Starts the test server before each test, before the screen is built.
        TestSupport.startServer();
        screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
    }

    /**
     * Types the address, then clicks every Button in holder_id except the close button, so the
     * submit button is found without its id.
     */
    private void reset(String email) {
        ((EditText) screen.findViewById(R.id.reset_password_id)).setText(email);
        ViewGroup holder = (ViewGroup) screen.findViewById(R.id.holder_id);
        for (int i = 0; i < holder.getChildCount(); i++) {
            View child = holder.getChildAt(i);
            if (child instanceof Button && child.getId() != R.id.forgot_close_button) child.performClick();
        }
    }

    @Test
    public void aKnownEmailGetsAResetLink() {
        // newAccount answers the account's email, which is used both for the reset request and to
        // find the sent mail.
        String email = TestSupport.newAccount(TestSupport.unique("user"));
        reset(email);
        SweetAlertDialog done = AuthUi.awaitPopup();
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, done.getAlerType());
        assertEquals("We've sent you a link to " + email + " where you can set the new password.", done.getContentText());
        assertEquals("Reset your password", TestSupport.lastMail(email).get("subject").getAsString());

        AuthUi.click(done, cn.pedant.SweetAlert.R.id.confirm_button);
        // The screen finishes only after the popup's confirm button is clicked, so this polls for
        // that.
        TestSupport.waitFor(() -> screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Authentications.class.getName(), next.getComponent().getClassName());
        // The default of true means this passes only when EJECTED was set to false explicitly.
        assertFalse(next.getBooleanExtra(Constant.EJECTED, true));
    }

    @Test
    public void anInvalidOrUnknownEmailIsRefused() {
        // A malformed address is caught in the field itself, so no dialog is ever created.
        reset("not-an-email");
        assertEquals("invalid email", ((EditText) screen.findViewById(R.id.reset_password_id)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // A unique, never-registered address reaches the server and comes back as an error popup.
        reset(TestSupport.unique("nobody") + "@example.com");
        SweetAlertDialog popup = AuthUi.awaitPopup();
        assertEquals(SweetAlertDialog.ERROR_TYPE, popup.getAlerType());
        assertEquals("Email you provided doesn't mach with any in our records", popup.getContentText());
        assertFalse(screen.isFinishing());
    }
}
