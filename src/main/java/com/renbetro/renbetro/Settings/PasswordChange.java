package com.renbetro.renbetro.Settings;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.renbetro.renbetro.Logins.ForgotPassword;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Lets the signed-in user set a new password. validateFields reads the three inputs and checks the
 * new password's length and its match with the confirmation. changePassword then shows a progress
 * dialog and calls PasswordInteractor with the user's token, the new password and the old one. The
 * current password is not checked locally; the server judges it, and the interactor reports any
 * failure as an error string. On an empty error, onUserUpdate shows a success dialog whose OK
 * button logs the user out with the token and calls Constant.ejectUser. forgotPassword opens
 * ForgotPassword for users who don't know the current password.
 */
public class PasswordChange extends AppCompatActivity implements UpdateUserContract {

    private String oldPassword, newPassword, repassword;
    private TextInputLayout newPassTxt, rePassTxt, oldPassTxt;
    private SweetAlertDialog pDialog;
    /**
     * Built once with this activity as its callback and reused for every attempt.
     */
    private PasswordInteractor interactor;

    private User user;
    private LinearLayout holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_change);

        oldPassTxt = (TextInputLayout) findViewById(R.id.old_password_id);
        newPassTxt = (TextInputLayout) findViewById(R.id.new_password_id);
        rePassTxt = (TextInputLayout) findViewById(R.id.re_password_id);

        user = Constant.currentUser();
        interactor = new PasswordInteractor(this);

        holder = (LinearLayout) findViewById(R.id.holder_id);
        // Tapping the background layout hides the soft keyboard.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constant.hideSoftKeyboard(PasswordChange.this);
            }
        });

    }

    public void closeActivity(View v) {
        Constant.hideSoftKeyboard(this);
        this.finish();
    }

    public void forgotPassword(View v) {
        startActivity(new Intent(this, ForgotPassword.class));
    }

    public void changePassword(View v) {
        if (validateFields()) {
            //Show updating dialog
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
            pDialog.setTitleText("Updating password...");
            pDialog.setCancelable(false);
            pDialog.show();

            // The argument order is token, new password, then old password.
            interactor.changePassword(user.getUserToken(), newPassword, oldPassword);
        }
    }

    public boolean validateFields() {
        // The trimmed values are stored in fields so changePassword can send them after validation
        // passes.
        this.oldPassword = oldPassTxt.getEditText().getText().toString().trim();
        this.newPassword = newPassTxt.getEditText().getText().toString().trim();
        this.repassword = rePassTxt.getEditText().getText().toString().trim();

        // "abc1234" (7 characters) fails here and "abcd1234" (8) passes; passing also clears any
        // earlier error on the field.
        if (newPassword.length() == 0 || newPassword.length() < 8) {
            newPassTxt.setError("password must be 8+ characters");
            return false;
        } else {
            newPassTxt.setError(null);
            newPassTxt.setErrorEnabled(false);
        }

        // A mismatch is reported on the new-password field, and passing both checks leaves that
        // field without an error.
        if (!newPassword.equals(repassword)) {
            newPassTxt.setError("passwords do not match");
            return false;
        } else {
            newPassTxt.setError(null);
            newPassTxt.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onUserUpdate(final String error) {
        // The interactor calls back from a network thread, so UI work is posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Dismiss loading dialog whatsoever
                pDialog.cancel();

                if (error.isEmpty()) {
                    //To signout
                    new SweetAlertDialog(PasswordChange.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Password updated")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // After a successful change the session is ended: the old
                                    // token is logged out, then the user is ejected from this
                                    // screen.
                                    Constant.logOutUser(user.getUserToken());
                                    Constant.ejectUser(true, PasswordChange.this);
                                }
                            }).show();

                }
                else
                    Alert.showErrorPopUp(PasswordChange.this, error);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // pDialog is null if the screen stops before any attempt; the catch prints that
            // exception instead of crashing.
            pDialog.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
