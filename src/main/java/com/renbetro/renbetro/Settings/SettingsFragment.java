/*
 * Shows the signed-in user's account settings and lets them pick email or SMS as the buyer contact
 * method, open the screens that edit each field, open the legal pages and the website, or log out.
 * The inflated view is built once and reused, and both onCreateView and onResume fill it from the
 * current user. A contact-method choice is sent through SettingsInteractor, which answers on
 * onUserUpdate. Only then is the chosen value, held in commPreference between the two calls,
 * written to the local user.
 */
package com.renbetro.renbetro.Settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.renbetro.renbetro.R;
import com.renbetro.renbetro.Settings.SMSVerification.SMSVerification;
import com.renbetro.renbetro.User;
import com.renbetro.renbetro.Utils.Alert;
import com.renbetro.renbetro.Utils.Constant;
import com.renbetro.renbetro.Utils.SharedPrefs;
import cn.pedant.SweetAlert.SweetAlertDialog;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.realm.Realm;

public class SettingsFragment extends Fragment implements
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, UpdateUserContract {

    /**
     * Built with this fragment as its delegate, so every update it sends ends in onUserUpdate.
     */
    private SettingsInteractor interactor;

    private RadioButton emailRadioBtn;

    private RadioButton smsRadioBtn;

    private TextView email;

    private TextView userName;

    private TextView fullName;

    private TextView mobile;

    private SegmentedGroup segmentedGroup;

    private LinearLayout emailLayout;

    private LinearLayout userNLayout;

    private LinearLayout passwLayout;

    private LinearLayout fullNameLayout;

    private LinearLayout mobileLayout;

    private LinearLayout termsLayout;

    private LinearLayout privacyLayout;

    private LinearLayout webLayout;

    private LinearLayout logoutLayout;

    /**
     * Cached root view; when it is set, onCreateView returns it instead of inflating again, so the
     * finders and listeners below run once per fragment instance.
     */
    private View view;
    /**
     * Current user as last read by setuserAtrr; logOut and the SMS check read it, and onUserUpdate
     * writes the new preference into it.
     */
    private User user;
    private KProgressHUD hud;
    /**
     * Value sent with the last preference request, kept so onUserUpdate can store that same value
     * once the server accepts it.
     */
    private String commPreference;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the container from an earlier creation, and it
        // has to be detached first because a view cannot have two parents.
        if (view != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            return view;
        }

        //pop up settings
        Realm realm = Realm.getDefaultInstance();
        SharedPrefs prefs = realm.where(SharedPrefs.class)
                .equalTo("id", Constant.PREF_CONTACT_POPUP_SETTINGS)
                .findFirst();

        // The contact-method popup shows while no preference row exists or the row is not marked
        // saved. The row is read before its Realm is closed.
        if (prefs == null || !prefs.isSaved()) {
            Alert.showPopup(getActivity(),
                    "If we find a match, buyers might contact you.",
                    "You can set your preferred contact method here.",
                    Constant.PREF_CONTACT_POPUP_SETTINGS
            );
        }
        realm.close();
        //end of popup pref.

        view = inflater.inflate(R.layout.settings_fr_layout, container, false);

        interactor = new SettingsInteractor(this, getActivity());

        hud = Alert.getHudInstance(getActivity());

        emailRadioBtn = (RadioButton) view.findViewById(R.id.email_pref_id);
        smsRadioBtn = (RadioButton) view.findViewById(R.id.sms_pref_id);
        email = (TextView) view.findViewById(R.id.email_settings_id);
        userName = (TextView) view.findViewById(R.id.username_settings_id);
        fullName = (TextView) view.findViewById(R.id.full_name_settings_id);
        mobile = (TextView) view.findViewById(R.id.mobile_settings_id);

        emailLayout = (LinearLayout) view.findViewById(R.id.email_id);
        emailLayout.setOnClickListener(this);
        userNLayout = (LinearLayout) view.findViewById(R.id.username_id);
        userNLayout.setOnClickListener(this);
        passwLayout = (LinearLayout) view.findViewById(R.id.password_id);
        passwLayout.setOnClickListener(this);
        fullNameLayout = (LinearLayout) view.findViewById(R.id.fullname_id);
        fullNameLayout.setOnClickListener(this);
        mobileLayout = (LinearLayout) view.findViewById(R.id.mobile_id);
        mobileLayout.setOnClickListener(this);
        termsLayout = (LinearLayout) view.findViewById(R.id.terms_id);
        termsLayout.setOnClickListener(this);
        privacyLayout = (LinearLayout) view.findViewById(R.id.privacy_id);
        privacyLayout.setOnClickListener(this);
        webLayout = (LinearLayout) view.findViewById(R.id.website_id);
        webLayout.setOnClickListener(this);
        logoutLayout = (LinearLayout) view.findViewById(R.id.logout_id);
        logoutLayout.setOnClickListener(this);
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.segmented_id);
        segmentedGroup.setOnCheckedChangeListener(this);
        setuserAtrr();
        return view;
    }

    /**
     * Fills the fields and the contact radio buttons from Constant.currentUser(). With no current
     * user it ejects and returns before any view is touched. A stored preference of "sms" in any
     * letter case checks the SMS button, and any other value checks email.
     */
    private void setuserAtrr() {
        user = Constant.currentUser();
        if (user == null) {
            Constant.ejectUser(true, getActivity());
            return;
        }
        email.setText(user.getEmail());
        userName.setText(user.getUsername());
        fullName.setText(user.getFullName());
        mobile.setText(user.getPhone());
        try {
            if (user.getBuyerCommPref().equalsIgnoreCase("sms")) {
                smsRadioBtn.setChecked(true);
            } else {
                emailRadioBtn.setChecked(true);
            }
        } catch (NullPointerException ex) {
            // no comm pref set: default to email
            emailRadioBtn.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        // Each branch that sends a request first stores the value in commPreference and shows the
        // hud, which onUserUpdate later dismisses.
        switch (checkedId) {
            case R.id.email_pref_id:
                commPreference = Constant.EMAIL;
                hud.show();
                interactor.updateUser("buyerCommPref", Constant.EMAIL);
                break;
            case R.id.sms_pref_id:
                // A null phone is treated as empty, so SMS needs a non-empty number on the user.
                // Without one nothing is sent, and a warning asks the user to verify a number.
                String phone = user.getPhone() != null ? user.getPhone() : "";
                if (phone.isEmpty()) {
                    new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Oh snap!")
                            .setContentText(
                                    "Please verify your mobile phone " +
                                            "number in order to receive text messages")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    // Moving the check back to email comes through this listener
                                    // again, takes the email branch and sends an email preference
                                    // update.
                                    emailRadioBtn.setChecked(true);
                                }
                            }).show();

                } else {
                    commPreference = Constant.SMS;
                    hud.show();
                    interactor.updateUser("buyerCommPref", Constant.SMS);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.logout_id:
                logOut();
                break;
            case R.id.email_id:
                startActivity(new Intent(getActivity(),
                        EmailChange.class));
                break;
            case R.id.password_id:
                startActivity(new Intent(getActivity(),
                        PasswordChange.class));
                break;
            case R.id.fullname_id:
                startActivity(new Intent(getActivity(),
                        FullNameChange.class));
                break;
            case R.id.username_id:
                startActivity(new Intent(getActivity(),
                        UsernameChange.class));
                break;

            // The mobile row goes through SMS verification rather than a plain edit screen.
            case R.id.mobile_id:
                startActivity(new Intent(getActivity(),
                        SMSVerification.class));
                break;

            case R.id.terms_id:
                // start default web browser
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://tradesite.example/terms.html")));
                break;

            case R.id.privacy_id:
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://tradesite.example/privacy.html")));
                break;
            case R.id.website_id:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://tradesite.example")));
                break;

            default:
                break;
        }

    }

    /**
     * Logs out only after confirmation. The confirm button closes the dialog, passes the user's
     * token to Constant.logOutUser, then ejects with false. Cancel just closes the dialog.
     */
    public void logOut() {
        new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Log out")
                .setContentText("Are you sure you want to log out?")
                .setCancelText("Cancel")
                .setConfirmText("Yes")
                .showCancelButton(true)
                .setConfirmClickListener(
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                Constant.logOutUser(user.getUserToken());
                                Constant.ejectUser(false, getActivity());
                            }
                        }).setCancelClickListener(
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.cancel();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the user on every return, so values changed in the edit activities show here,
        // and radio buttons left on a rejected choice are set back to the stored preference.
        setuserAtrr();
    }

    @Override
    public void onUserUpdate(final String error) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hud.dismiss();
                if (error.isEmpty()) {
                    // The local user changes only inside a transaction. On an error commPreference
                    // is not stored and the saved preference stays as it was.
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    user.setBuyerCommPref(commPreference);
                    realm.commitTransaction();
                    realm.close();

                } else {
                    Alert.showErrorPopUp(getActivity(), error);
                }

            }

        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The hud is dismissed when the fragment stops, so a request still running does not leave
        // it on screen. The null check covers a hud not yet created.
        if (hud != null) hud.dismiss();
    }

}
