package com.renbetro.renbetro.Logins;

import android.app.Activity;
import android.app.Dialog;
import android.support.design.widget.TextInputLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** What the account tests share: typing into the screens' fields and reading the popups they show. */
final class AuthUi {

    private AuthUi() {
    }

    static void type(Activity a, int layoutId, String text) {
        ((TextInputLayout) a.findViewById(layoutId)).getEditText().setText(text);
    }

    static String text(Activity a, int layoutId) {
        return ((TextInputLayout) a.findViewById(layoutId)).getEditText().getText().toString();
    }

    static String error(Activity a, int layoutId) {
        CharSequence error = ((TextInputLayout) a.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /** The latest dialog when it is a SweetAlertDialog still showing, else null. */
    static SweetAlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof SweetAlertDialog && d.isShowing() ? (SweetAlertDialog) d : null;
    }

    /** Waits for a success or error popup; answers it. */
    static SweetAlertDialog awaitPopup() {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                SweetAlertDialog d = shownDialog();
                return d != null && (d.getAlerType() == SweetAlertDialog.SUCCESS_TYPE
                        || d.getAlerType() == SweetAlertDialog.ERROR_TYPE);
            }
        });
        return shownDialog();
    }

    static void click(Dialog d, int buttonId) {
        d.findViewById(buttonId).performClick();
    }

    /** Waits until no Backendless call is under way and its answer has been handled. */
    static void awaitBackendless() {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if (t.getName().equals("backendless-call") && t.isAlive()) return false;
                }
                return true;
            }
        });
    }

    /** The TempUserTable rows stored for an email. */
    static JsonArray tempUsers(String email) throws Exception {
        String where = URLEncoder.encode("email = '" + email + "'", "UTF-8");
        return new JsonParser().parse(TestSupport.ok("GET", "data/TempUserTable?where=" + where, null, null))
                .getAsJsonArray();
    }
}
