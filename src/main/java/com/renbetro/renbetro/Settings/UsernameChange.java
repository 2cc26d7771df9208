/*
 * Edits the current user's username. The box starts with the stored name, and changeUsername
 * checks the trimmed input, shows a blocking progress dialog and sends the name with
 * SettingsInteractor. onUserUpdate then either writes the name locally and shows a success dialog
 * whose OK closes the screen, or shows the error.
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

import io.realm.Realm;

public class UsernameChange extends AppCompatActivity implements
        UpdateUserContract {
    /**
     * The trimmed name last submitted, held so onUserUpdate stores the same value that was sent.
     */
    private String userName;
    private SweetAlertDialog pDialog;
    private EditText userNameTxt;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.username_change);

        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

        userNameTxt = (EditText) findViewById(R.id.change_username_id);
        user = Constant.currentUser();
        userNameTxt.setText(user.getUsername());
        // Puts the cursor after the prefilled name.
        userNameTxt.setSelection(userNameTxt.getText().length());
    }


    @Override
    public void onUserUpdate(final String error) {
        // Results come from the interactor's background callback, so the dialog and Realm work is
        // moved to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog.cancel();
                if (error.isEmpty()) {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    user.setUsername(userName);
                    realm.commitTransaction();
                    realm.close();
                    new SweetAlertDialog(UsernameChange.this,
                            SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Username updated")
                            .setConfirmText("OK")
                            .setConfirmClickListener(
                                    new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            finish();
                                        }
                                    }).show();
                } else {
                    Alert.showErrorPopUp(UsernameChange.this,
                            error);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any exception from cancelling the dialog is printed and caught here, so it does not
        // escape onStop.
        try {
            pDialog.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeActivity(View v) {
        finish();
    }

    /**
     * Invalid input only marks the field with an error, and nothing is sent. The dialog is made
     * non-cancelable so the user waits for the reply. A new interactor, with this activity as both
     * delegate and context, is built on each valid submit.
     */
    public void changeUsername(View v) {
        userName = userNameTxt.getText().toString().trim();
        if (!Utilities.isUserNameValid(userName)) {
            userNameTxt.setError("Invalid username (6+ characters)");
        } else {
            pDialog.setTitleText("Updating username...");
            pDialog.setCancelable(false);
            pDialog.show();

            SettingsInteractor interactor = new SettingsInteractor(this,this);
            interactor.updateUser("username",userName);
        }
    }
}
