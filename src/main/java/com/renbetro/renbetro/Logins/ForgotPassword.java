/*
 * Password-reset screen: it checks the typed email, shows a blocking progress dialog and asks
 * ForgotPasswordInteraction to start recovery. The answer comes back through onUserUpdate, where
 * an empty error string means success. On success, OK logs out any stored user and ejects through
 * Constant.ejectUser; otherwise the error text is shown.
 */
package com.renbetro.renbetro.Logins;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Settings.UpdateUserContract;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class ForgotPassword extends AppCompatActivity implements UpdateUserContract {
    private ForgotPasswordInteraction passwordInteraction;
    private EditText emailTxt;
    private SweetAlertDialog pDialog;
    private String email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);
        passwordInteraction = new ForgotPasswordInteraction(this);

        emailTxt = (EditText) findViewById(R.id.reset_password_id);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.holder_id);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.hideSoftKeyboard(ForgotPassword.this);
            }
        });
    }

    /**
     * View parameter matches the signature that layout onClick attributes require.
     */
    public void closeActivity(View view) {
        finish();
    }

    public void forgotPasswordAction(View v){
        // Invalid input returns before any dialog is created, so onUserUpdate relies on this
        // method having shown pDialog.
        if ( ! isEmailValid() ) return;

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("Looking up " + email + " in the system....");
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setCancelable(false);
        pDialog.show();
        passwordInteraction.userPasswordRecovery(email);
    }


    /**
     * Stores the trimmed text in email, so the request and the success message use the same value.
     */
    private boolean isEmailValid(){
        email = emailTxt.getText().toString().trim();
        if ( ! Utilities.isValidEmail(email) ){
            emailTxt.setError("invalid email");
            return false;
        } else {
            emailTxt.setError(null);
            return true;
        }
    }

    @Override
    public void onUserUpdate(final String error) {
        // Dialog work is posted to the UI thread whatever thread delivers the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.cancel();
                // An empty error string is the success signal; any other text is shown as the
                // error.
                if ( error.isEmpty() ){
                    SweetAlertDialog sDialog = new SweetAlertDialog(ForgotPassword.this, SweetAlertDialog.SUCCESS_TYPE);
                    sDialog.setContentText("We've sent you a link to " + email + " where you can set the new password.")
                            .setConfirmText("OK").setTitleText("Success")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();

                                    // A stored user is logged out with its token first, and the
                                    // flag tells ejectUser whether anyone was logged in.
                                    User userObject = Constant.currentUser();
                                    boolean loggedIn = false;
                                    if ( userObject != null ) {
                                        Constant.logOutUser(userObject.getUserToken());
                                        loggedIn = true;
                                    }
                                    Constant.ejectUser(loggedIn, ForgotPassword.this);
                                }
                            }).show();
                } else {
                    Alert.showErrorPopUp(ForgotPassword.this, error);
                }
            }
        });

    }
}
