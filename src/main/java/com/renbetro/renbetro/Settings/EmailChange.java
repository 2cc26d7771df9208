/*
 * Lets the signed-in user change their email address. changeEmail trims and validates the input
 * and rejects an address equal to the current one ignoring case. It then shows a non-cancelable
 * progress dialog and asks SettingsInteractor to update the "email" field. The result arrives in
 * onUserUpdate, where an empty error string means success: a dialog asks the user to confirm the
 * new address, and pressing OK closes the screen. pDialog is built once in onCreate and reused for
 * each attempt, and onStop cancels it.
 */
package com.renbetro.renbetro.Settings;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class EmailChange extends AppCompatActivity implements UpdateUserContract {

    private EditText emailTxt;

    private SweetAlertDialog pDialog;
    private User user;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.email_change);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

        emailTxt = (EditText) findViewById(R.id.change_email_id);

        user = Constant.currentUser();
    }

    public void changeEmail(View view){
        // The trimmed value is kept in the field so the success message can show the address that
        // was sent.
        email = emailTxt.getText().toString().trim();
        if (!Utilities.isValidEmail(email)){
            emailTxt.setError("invalid email");
            return;
        }

        System.out.println("User email " + user.getEmail());

        if (user.getEmail().equalsIgnoreCase(email)){
            emailTxt.setError("This email is the same as your current email");
            return;
        }

        //Show updating dialog
        pDialog.setTitleText("Updating email...");
        pDialog.setCancelable(false);
        pDialog.show();

        //Init interactor to change email
        new SettingsInteractor(this, this).updateUser("email", email);
    }

    @Override
    public void onUserUpdate(final String error) {
        // The callback may arrive off the main thread, so the dialog work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Dismiss loading dialog whatsoever
                pDialog.cancel();

                // An empty string means success; any other text is shown as an error and the
                // screen stays open so the user can retry.
                if (error.isEmpty()) {
                    //close activity
                    new SweetAlertDialog(EmailChange.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Email changed")
                            .setContentText("Please log in to ("+ email + ") email to confirm your email.")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    finish();
                                }
                            }).show();

                }
                else
                    Alert.showErrorPopUp(EmailChange.this, error);
            }
        });
    }

    public void closeActivity(View view) {
        Constant.hideSoftKeyboard(this);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from cancelling the dialog while the screen stops is printed instead of
        // crashing.
        try {
            pDialog.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
