/*
 * Static helpers that build the app's spinner HUD and SweetAlert dialogs. showPopup also stores in
 * Realm that a one-time hint was acknowledged, as the SharedPrefs row keyed by prefId.
 */
package com.renbetro.renbetro.Utils;

import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

import cn.pedant.SweetAlert.SweetAlertDialog;
import io.realm.Realm;

/**
 * Progress HUD and dialogs shared by the screens.
 */
public class Alert {

    /**
     * A new spinner HUD, not shown yet.
     */
    public static KProgressHUD getHudInstance(Context context) {
        // The HUD is only configured here, so the caller must call show() and later dismiss()
        // itself.
        return KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
    }

    public static void showErrorPopUp(Context context, String message) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Error")
                .setContentText(message)
                .setConfirmText("OK")
                .show();
    }

    /**
     * Information dialog. Acknowledging it saves a SharedPrefs row with prefId, so the callers stop
     * showing it.
     */
    public static void showPopup(Context context, String title, String content, final String prefId) {
        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("Got it")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The click opens its own Realm and closes it after committing, so the
                        // listener holds no Realm between clicks.
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        // copyToRealmOrUpdate overwrites the row with the same primary key, so
                        // acknowledging the same hint twice still leaves one row.
                        realm.copyToRealmOrUpdate(new SharedPrefs(prefId, true));
                        realm.commitTransaction();
                        realm.close();
                        sweetAlertDialog.dismissWithAnimation();
                    }
                })
                .show();
    }
}
