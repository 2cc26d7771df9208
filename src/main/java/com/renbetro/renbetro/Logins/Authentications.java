/*
 * Combined sign-in and sign-up screen: two side-by-side panels swap widths between 85% and 15%,
 * the input is validated, and AuthHelpers requests are sent with a blocking progress dialog.
 * Results come back through onSignUpRequestRespond, which moves onto the UI thread before touching
 * views. When the password field gains focus after a valid email is typed, a TempUserTable lookup
 * starts, and retrievedUser copies a found record into this activity's tempUserTable. A later
 * failed login reads that state to choose between a wrong-password popup, a confirm-your-email
 * error or the server message. A successful login marks the email confirmed, saves or clears the
 * remembered credentials and opens MainActivity, while a successful sign-up clears the form and
 * returns to the sign-in panel.
 */
package com.renbetro.renbetro.Logins;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.renbetro.renbetro.MainActivity;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.Utilities;
import cn.pedant.SweetAlert.SweetAlertDialog;

public class Authentications extends AppCompatActivity implements SignUpContract, OnRetrievedTempUser {
    /**
     * Replaced for each request and cancelled when the response arrives; it stays null until the
     * first request.
     */
    private SweetAlertDialog pDialog;
    /**
     * Set by the validation methods and the focus listener, and read later in async callbacks, so
     * they hold whatever the most recent validation stored; email and password are shared by both
     * forms.
     */
    private String email, password, fullName, rePassword, userName;
    private TextInputEditText passwChild;
    private TextInputLayout emailTF, passwordSigninTF;
    private TextInputLayout fullNameTF, emailSignUpTF, userNameTF, passwordSignUpTF, rePasswordTF;
    private TextView tvSignupInvoker, tvSigninInvoker;
    private Button btnSignup, btnSignin;
    private LinearLayout llSignup, llSignin;

    private AuthHelpers authHelpers;
    private CheckBox checkBoxRememberMe;

    /**
     * This activity's working copy of the temporary user record; its fields are overwritten by
     * retrievedUser and read when a login fails.
     */
    private TempUserTable tempUserTable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_layout);

        checkBoxRememberMe = (CheckBox) findViewById(R.id.checkBoxId);
        // Built with this activity, which also implements OnRetrievedTempUser.
        tempUserTable = new TempUserTable(this);

        //get intent extras
        try {
            // getExtras() is null on a plain launch; the NullPointerException that follows is
            // caught, so no toast appears, and a missing key reads as false.
            Boolean sessionExpired = getIntent().getExtras().getBoolean(Constant.EJECTED);
            if (sessionExpired) {
                Toast.makeText(this, "Session has expired. Please log in again", Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        authHelpers = new AuthHelpers(this);
        passwChild = (TextInputEditText) findViewById(R.id.passw_child_id);
        passwordSigninTF = (TextInputLayout) findViewById(R.id.password_input_id);
        emailTF = (TextInputLayout) findViewById(R.id.email_input_id);

        tvSignupInvoker = (TextView) findViewById(R.id.tvSignupInvoker);
        tvSigninInvoker = (TextView) findViewById(R.id.tvSigninInvoker);
        btnSignup = (Button) findViewById(R.id.btnSignup);
        btnSignin = (Button) findViewById(R.id.btnSignin);

        llSignup = (LinearLayout) findViewById(R.id.llSignup);
        llSignin = (LinearLayout) findViewById(R.id.llSignin);

        tvSignupInvoker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignupForm();
            }
        });

        tvSigninInvoker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSigninForm();
            }
        });

        //by default display sign in form
        showSigninForm();

        // Clears the password on every edit of the email, so a filled-in password is not sent with
        // a different email.
        emailTF.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //reset password field when email field is changed
                passwordSigninTF.getEditText().setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        passwChild.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus starts the lookup; losing focus does nothing.
                if (!hasFocus) {
                    return;
                }

                email = emailTF.getEditText().getText().toString().trim();
                if (!Utilities.isValidEmail(email)) {
                    emailTF.setError("invalid email");
                } else {
                    emailTF.setError(null);
                    emailTF.setErrorEnabled(false);
                    // The lookup answers later in retrievedUser, and a login response reads
                    // whatever tempUserTable holds when it arrives.
                    checkIfEmailConfirmed();
                }

            }
        });

        btnSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-in validation checks only that the password is not empty; email format is
                // checked only by the focus listener.
                if (validateSignInFields()) {
                    pDialog = new SweetAlertDialog(Authentications.this, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                    pDialog.setTitleText("Logging in...");
                    // Not cancelable, so the dialog blocks input until onSignUpRequestRespond
                    // cancels it.
                    pDialog.setCancelable(false);
                    pDialog.show();
                    //send user signin request to the backend
                    authHelpers.logIn(email, password);
                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation fills email, userName, fullName and password, which signUpAction then
                // reads.
                if (!validateSignupFields()) {
                    return;
                }
                // Asks the user to confirm the email first; the sign-up request is sent only from
                // the confirm button.
                SweetAlertDialog sDialog = new SweetAlertDialog(Authentications.this, SweetAlertDialog.NORMAL_TYPE);
                sDialog.setTitleText(email)
                        .setContentText("Is this email correct? Typos would prevent you from confirming your account.")
                        .setCancelText("Edit")
                        .setConfirmText("Looks Good!")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                                signUpAction();
                            }
                        }).show();

            }
        });

        // Must run before any sign-up click or sign-up response, because both read these layouts.
        initSignUpFields();

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_main);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.hideSoftKeyboard(Authentications.this);
            }
        });

        // Runs after the email watcher is attached, which affects the order of the setText calls
        // in retrieveLogins.
        retrieveLogins();
    }


    /**
     * Builds the sign-up body from the last validated values, with an empty phonenum and "email"
     * as buyerCommPref; AuthHelpers.signUp later removes everything except the email.
     */
    private void signUpAction() {
        JsonObject userDetails = new JsonObject();
        userDetails.addProperty("email", email);
        userDetails.addProperty("username", userName);
        userDetails.addProperty("password", password);
        userDetails.addProperty("phonenum", "");
        userDetails.addProperty("name", fullName);
        userDetails.addProperty("buyerCommPref", "email");
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Signing up...");
        pDialog.setCancelable(false);
        pDialog.show();

        authHelpers.signUp(userDetails);
    }


    /**
     * Trims both values, so a password of only spaces counts as empty; leading and trailing spaces
     * are also stripped from the password that gets sent.
     */
    private boolean validateSignInFields() {
        //get inputed values
        password = passwordSigninTF.getEditText().getText().toString().trim();
        email = emailTF.getEditText().getText().toString().trim();


        if (password.length() == 0) {
            passwordSigninTF.setError("password field is empty");
            return false;
        } else {
            passwordSigninTF.setError(null);
            passwordSigninTF.setErrorEnabled(false);
        }


        return true;
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, so only one field shows
     * an error at a time; the username is lowercased before it is trimmed.
     */
    private boolean validateSignupFields() {
        email = emailSignUpTF.getEditText().getText().toString().trim();
        fullName = fullNameTF.getEditText().getText().toString().trim();
        userName = userNameTF.getEditText().getText().toString().toLowerCase().trim();
        password = passwordSignUpTF.getEditText().getText().toString().trim();
        rePassword = rePasswordTF.getEditText().getText().toString().trim();

        if (!Utilities.isValidEmail(email)) {
            emailSignUpTF.setError("invalid email");
            return false;
        } else {
            emailSignUpTF.setError(null);
            emailSignUpTF.setErrorEnabled(false);
        }


        if (fullName.isEmpty()) {
            fullNameTF.setError("Can't be blank");
            return false;
        } else {
            fullNameTF.setError(null);
            fullNameTF.setErrorEnabled(false);
        }


        if (!Utilities.isUserNameValid(userName)) {
            userNameTF.setError("Invalid username (6+ characters)");
            return false;
        } else {
            userNameTF.setError(null);
            userNameTF.setErrorEnabled(false);
        }


        // Both entries must be at least eight characters after trimming; "abcdefgh" and "abcdefgi"
        // pass this check and then fail the match check below, which reports on the same field.
        if (password.length() < 8 || rePassword.length() < 8) {
            passwordSignUpTF.setError("password must be eight or more characters!");
            return false;
        } else {
            passwordSignUpTF.setError(null);
            passwordSignUpTF.setErrorEnabled(false);
        }

        if (!password.equals(rePassword)) {
            passwordSignUpTF.setError("passwords don't match");
            return false;
        } else {
            passwordSignUpTF.setError(null);
            passwordSignUpTF.setErrorEnabled(false);
        }


        return true;
    }


    /**
     * Looks up the sign-up layouts once; the validation, the sign-up response and the form
     * clearing all depend on these fields.
     */
    private void initSignUpFields() {
        emailSignUpTF = (TextInputLayout) findViewById(R.id.email_signup_id);
        fullNameTF = (TextInputLayout) findViewById(R.id.full_name_signup_id);
        userNameTF = (TextInputLayout) findViewById(R.id.username_signup_id);
        passwordSignUpTF = (TextInputLayout) findViewById(R.id.password_signup_id);
        rePasswordTF = (TextInputLayout) findViewById(R.id.re_password_signup_id);
    }


    /**
     * Gives the sign-up panel 85% of the width and the sign-in panel 15%; requestLayout is needed
     * because changing the percentages alone does not re-measure the views.
     */
    private void showSignupForm() {

        PercentRelativeLayout.LayoutParams signinParams = (PercentRelativeLayout.LayoutParams) llSignin.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo signinInfo = signinParams.getPercentLayoutInfo();
        signinInfo.widthPercent = 0.15f;
        llSignin.requestLayout();

        PercentRelativeLayout.LayoutParams signupParams = (PercentRelativeLayout.LayoutParams) llSignup.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo signupInfo = signupParams.getPercentLayoutInfo();
        signupInfo.widthPercent = 0.85f;
        llSignup.requestLayout();

        tvSignupInvoker.setVisibility(View.GONE);
        tvSigninInvoker.setVisibility(View.VISIBLE);
        Animation translate_right_to_left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right_to_left);
        llSignup.startAnimation(translate_right_to_left);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_right_to_left);
        btnSignup.startAnimation(animation);
    }

    /**
     * Mirror of showSignupForm, with sign-in at 85%; it also runs from onCreate and after a
     * successful sign-up.
     */
    private void showSigninForm() {
        //change linear layouts widths
        PercentRelativeLayout.LayoutParams signinParams = (PercentRelativeLayout.LayoutParams) llSignin.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo signinInfo = signinParams.getPercentLayoutInfo();
        signinInfo.widthPercent = 0.85f;
        llSignin.requestLayout();

        PercentRelativeLayout.LayoutParams signupParams = (PercentRelativeLayout.LayoutParams) llSignup.getLayoutParams();
        PercentLayoutHelper.PercentLayoutInfo signupInfo = signupParams.getPercentLayoutInfo();
        signupInfo.widthPercent = 0.15f;
        llSignup.requestLayout();

        //show animation here
        Animation translate_left_to_right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left_to_right);
        llSignin.startAnimation(translate_left_to_right);

        tvSignupInvoker.setVisibility(View.VISIBLE);
        tvSigninInvoker.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_left_to_right);
        btnSignin.startAnimation(animation);
    }

    @Override
    public void onSignUpRequestRespond(final String response, final boolean success, final boolean isSigningIn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null only if no request has been started since the activity was created.
                if (pDialog != null) {
                    pDialog.cancel();
                }
                if (!success) {
                    // Applies to any failed login, including a network failure: a confirmed temp
                    // record gives the wrong-password popup, an unconfirmed one with an email sets
                    // an error on the email field, and otherwise the server's message is shown.
                    if (isSigningIn && tempUserTable.isConfirmed()) {
                        Alert.showErrorPopUp(Authentications.this, "Invalid password. IF you do not remember your password please click the \"Forgot Password?\" link to reset it.");
                        return;
                    }
                    if (isSigningIn && !tempUserTable.isConfirmed() && tempUserTable.getEmail() != null) {
                        emailTF.setError("Please confirm your email via the email link sent.");
                        return;
                    }
                    Alert.showErrorPopUp(Authentications.this, response);
                } else {
                    if (isSigningIn) {
                        // Rewrites the temp record for this email as confirmed, keeping the
                        // objectId found by the earlier lookup.
                        JsonObject userDetails = new JsonObject();
                        userDetails.addProperty("email", email);
                        userDetails.addProperty("objectId", tempUserTable.getObjectId());
                        userDetails.addProperty("isConfirmed", true);
                        TempUserTable.saveTempUser(userDetails);

                        //save user's logins to shared preference if "remember me" is checked
                        saveUserLogins();

                        //redirect user to home page
                        Intent landingActivity = new Intent(Authentications.this, MainActivity.class);
                        startActivity(landingActivity);
                        // Finishing removes this screen, so Back from MainActivity does not return
                        // to it.
                        finish();
                    } else {
                        // Only the inputs are cleared; the email field still holds the address
                        // used in the message below.
                        emailSignUpTF.getEditText().setText("");
                        fullNameTF.getEditText().setText("");
                        userNameTF.getEditText().setText("");
                        passwordSignUpTF.getEditText().setText("");
                        rePasswordTF.getEditText().setText("");

                        SweetAlertDialog sDialog = new SweetAlertDialog(Authentications.this, SweetAlertDialog.SUCCESS_TYPE);
                        sDialog.setTitleText("Success")
                                .setContentText("Please check your email " + email + " for a link. After you verify your email, can log into your account.")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();

                                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_right_to_left);
                                        btnSignup.startAnimation(animation);
                                        // After OK the user goes back to the sign-in panel to log
                                        // in once the email is verified.
                                        showSigninForm();
                                    }
                                }).show();
                    }
                }
            }
        });
    }

    /**
     * Takes a View so it matches the signature that layout onClick attributes require.
     */
    public void forgotPasswordAction(View view) {
        Intent forgotPasswordIntent = new Intent(this, ForgotPassword.class);
        startActivity(forgotPasswordIntent);
    }

    public void termsOfServiceAction(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://app.example/terms.html"));
        startActivity(i);
    }

    //save user logins to shared preferences
    private void saveUserLogins() {
        // The preference file name and both keys must match those read in retrieveLogins.
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("SavedLogins", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();

        //user clicked remember me, so save their logins
        if (checkBoxRememberMe.isChecked()) {
            // The password is stored through Utilities.toBase64, and retrieveLogins reverses it
            // with Utilities.fromBase64.
            String encryptedpass = Utilities.toBase64(password);

            //save credentials
            editor.putString("key_email", email);
            editor.putString("key_password", encryptedpass);
            // apply writes in the background without blocking the UI thread before the activity
            // finishes.
            editor.apply();
        } else {
            // Unticking the box and then logging in removes any earlier saved credentials, so the
            // next launch starts with empty fields.
            editor.remove("key_email");
            editor.remove("key_password");
            editor.apply();
        }
    }


    /**
     * Both keys must be present; ticking the box here means the credentials are saved again on the
     * next successful login unless the user unticks it.
     */
    private void retrieveLogins() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SavedLogins", Context.MODE_PRIVATE);
        String savedEmail = prefs.getString("key_email", null);
        String encrptedPass = prefs.getString("key_password", null);
        if (savedEmail != null && encrptedPass != null) {
            checkBoxRememberMe.setChecked(true);
        } else {
            return;
        }
        String decrptedPass;
        try {
            decrptedPass = Utilities.fromBase64(encrptedPass);
            // Setting the email fires the watcher that clears the password, so the password has to
            // be set after it.
            emailTF.getEditText().setText(savedEmail);
            passwordSigninTF.getEditText().setText(decrptedPass);
        } catch (NullPointerException e) {
        }
    }


    //check the "isConfirmed" boolean field of the user's email when they input their email
    private void checkIfEmailConfirmed() {
        // Only starts the lookup; the result is handled in retrievedUser.
        tempUserTable.retrievetempUser(email);
    }

    @Override
    public void retrievedUser(final TempUserTable table) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result leaves the earlier values in tempUserTable as they were.
                if (table == null) {
                    return;
                }
                // The fields are copied into the existing instance, so every later read uses the
                // same tempUserTable object.
                tempUserTable.setObjectId(table.getObjectId());
                tempUserTable.setEmail(table.getEmail());
                tempUserTable.setConfirmed(table.isConfirmed());
            }
        });

    }
}
