/*
 * Lets the signed-in user edit their full name. onCreate prefills the field with the current name.
 * changeFullName trims the input, rejects an empty value, and closes without a request when
 * nothing changed; otherwise it builds a progress dialog and sends a "name" update through
 * SettingsInteractor. On an empty error string, onUserUpdate writes the new name into the local
 * User inside a Realm transaction and shows a success dialog that closes the screen. pDialog is
 * only created in changeFullName, so it is null until the first update is sent.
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
import cn.pedant.SweetAlert.SweetAlertDialog;

import io.realm.Realm;

public class FullNameChange extends AppCompatActivity implements UpdateUserContract {

    private User user;
    private EditText fullNameTxt;
    private String fullName;
    private SweetAlertDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullname_change);

        user = Constant.currentUser();

        fullNameTxt = (EditText) findViewById(R.id.change_fullname_id);
        fullNameTxt.setText(user.getFullName());
        // Setting the selection to the text length places the cursor after the prefilled name.
        fullNameTxt.setSelection(fullNameTxt.getText().length());

    }

    @Override
    public void onUserUpdate(final String error) {
        // The result may come from a background thread, so dialog and Realm work are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Dismiss loading dialog whatsoever
                pDialog.cancel();

                if (error.isEmpty()) {
                    // The local name changes only after the server reports success, so a failed
                    // update leaves the stored name untouched; the Realm instance is opened and
                    // closed around the one write.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // fullName holds the trimmed value that changeFullName sent.
                    user.setFullName(fullName);
                    realm.commitTransaction();
                    realm.close();

                    //close activity
                    new SweetAlertDialog(FullNameChange.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Name updated")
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
                    Alert.showErrorPopUp(FullNameChange.this, error);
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
        try {
            // pDialog is still null if the screen stops before any update was sent; the catch
            // prints that exception instead of crashing.
            pDialog.cancel();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void changeFullName(View view){
        fullName = fullNameTxt.getText().toString().trim();
        // Input of only spaces trims to "" and is rejected here.
        if (fullName.isEmpty()) {
            fullNameTxt.setError("Must provide a name");
            return;
        }

        // The comparison keeps case, so "john smith" to "John Smith" is sent as a change.
        if (fullName.equals(user.getFullName())){
            // An unchanged name closes the screen without a request or a dialog.
            Constant.hideSoftKeyboard(this);
            this.finish();
            return;
        }

        //Show updating dialog
        pDialog = new SweetAlertDialog(FullNameChange.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Updating name...");
        pDialog.setCancelable(false);
        pDialog.show();

        //Init interactor to change name
        new SettingsInteractor(this, FullNameChange.this).updateUser("name", fullName);
    }

}
