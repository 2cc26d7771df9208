/*
 * Two steps take the user from a typed number to a saved one. sendCode normalises the number into
 * phoneNumber, stops any earlier verification and starts a new SMS verification whose listener
 * reports back; onInitiated unlocks the code field and the verify button. verifyCode hands the
 * typed code to that verification, and onVerified calls savePhone, which shows a progress dialog
 * and asks SettingsInteractor to update the server. onUserUpdate then closes the dialog and, on
 * success, writes the number into the Realm-managed User before finishing.
 */
package com.renbetro.renbetro.Settings.SMSVerification;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Settings.SettingsInteractor;
import com.renbetro.renbetro.Settings.UpdateUserContract;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.sinch.verification.Config;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;
import cn.pedant.SweetAlert.SweetAlertDialog;

import io.realm.Realm;

/**
 * Verifies the user's mobile number with an SMS code and, once verified, saves it on the server
 * ("phonenum") and in the locally stored User.
 */
public class SMSVerification extends AppCompatActivity implements UpdateUserContract {

    private static final String APPLICATION_KEY = "YOUR_SINCH_APPLICATION_KEY";
    private static final int READ_SMS_REQUEST = 124;

    private User user;
    private EditText phoneTxt;
    private EditText codeTxt;
    private TextView statusTxt;
    private Button verifyBtn;
    /**
     * Latest verification session; sendCode stops it before replacing it, and onDestroy stops it
     * when the screen goes.
     */
    private Verification verification;
    // The number being verified, without spaces, brackets, dots or dashes.
    private String phoneNumber;
    private SweetAlertDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_verification);

        user = Constant.currentUser();

        phoneTxt = (EditText) findViewById(R.id.sms_phone_id);
        codeTxt = (EditText) findViewById(R.id.sms_code_id);
        statusTxt = (TextView) findViewById(R.id.sms_status_id);
        verifyBtn = (Button) findViewById(R.id.sms_verify_id);

        // Pre-fills the current number, if any.
        phoneTxt.setText(user.getPhone());
        phoneTxt.setSelection(phoneTxt.getText().length());
    }

    /**
     * Sends a new code to the typed number. Pressing it again sends a new code.
     */
    public void sendCode(View view) {
        // Lets the code be picked up from the SMS inbox.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous; the code below sends the SMS without waiting
            // for the answer.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS}, READ_SMS_REQUEST);
        }

        if (verification != null) {
            verification.stop();
        }
        // For example, " +1 (555) 010-9999 " becomes "+15550109999".
        phoneNumber = phoneTxt.getText().toString().trim().replaceAll("[ ().-]", "");
        Config config = SinchVerification.config()
                .applicationKey(APPLICATION_KEY)
                .context(getApplicationContext())
                .build();
        // The callbacks read the phoneNumber field when they run, so after a second sendCode the
        // status shows the newest number.
        verification = SinchVerification.createSmsVerification(config, phoneNumber, new VerificationListener() {
            @Override
            public void onInitiated() {
                statusTxt.setText("A code was sent to " + phoneNumber);
                codeTxt.setEnabled(true);
                verifyBtn.setEnabled(true);
                codeTxt.requestFocus();
            }

            @Override
            public void onInitiationFailed(Exception e) {
                phoneTxt.setError("Invalid phone number");
            }

            @Override
            public void onVerified() {
                savePhone();
            }

            @Override
            public void onVerificationFailed(Exception e) {
                codeTxt.setError("Wrong code");
            }
        });
        // Nothing is sent until initiate is called; results arrive through the listener above.
        verification.initiate();
    }

    public void verifyCode(View view) {
        String code = codeTxt.getText().toString().trim();
        // Empty input is rejected here without contacting the verification service; otherwise the
        // trimmed code goes to the session from the latest sendCode.
        if (code.isEmpty()) {
            codeTxt.setError("Must provide the code");
            return;
        }
        // verifyBtn is enabled from onInitiated, after verification has been created.
        verification.verify(code);
    }

    private void savePhone() {
        Constant.hideSoftKeyboard(this);

        //Show updating dialog
        pDialog = new SweetAlertDialog(SMSVerification.this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Saving phone number...");
        // Back cannot dismiss it; onUserUpdate or onStop closes it.
        pDialog.setCancelable(false);
        pDialog.show();

        // The result comes back through onUserUpdate, where an empty error string means success.
        new SettingsInteractor(this, SMSVerification.this).updateUser("phonenum", phoneNumber);
    }

    @Override
    public void onUserUpdate(final String error) {
        // runOnUiThread keeps the dialog, Realm and alert work on the main thread, whichever
        // thread reports the result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Dismiss loading dialog whatsoever
                pDialog.cancel();

                // Realm only allows changes to a managed object inside a transaction.
                if (error.isEmpty()) {
                    // Success path: the local User gets the number just sent to the server, inside
                    // a Realm instance opened and closed only for this change.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    user.setPhone(phoneNumber);
                    realm.commitTransaction();
                    realm.close();

                    new SweetAlertDialog(SMSVerification.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText("Phone number verified")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    // The screen closes only after the user confirms the success
                                    // dialog; on error it stays open for another try.
                                    finish();
                                }
                            }).show();
                }
                else
                    Alert.showErrorPopUp(SMSVerification.this, error);
            }
        });
    }

    public void closeActivity(View view) {
        Constant.hideSoftKeyboard(this);
        finish();
    }

    /**
     * pDialog is only created once a code is verified.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (pDialog != null) {
            // Closes the progress dialog if the screen is left mid-save; onUserUpdate cancels it
            // again if the result arrives later.
            pDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops watching the SMS inbox for the code.
        if (verification != null) {
            verification.stop();
        }
    }
}
