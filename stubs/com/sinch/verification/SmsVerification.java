// Stand-in for the Sinch Verification SDK: the SMS verification behind
// SinchVerification.createSmsVerification.
package com.sinch.verification;

import android.net.Uri;
import android.util.Log;

import com.sinch.a.c;
import com.sinch.verification.a.f.SmsCodeWatcher;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * initiate() makes a random 4-digit code, logs the SMS it "sends" under the tag
 * SinchVerification ("SMS to <number> (app <key>): Your verification code is <code>"), reports
 * onInitiated and then watches the SMS inbox for that code, verifying by itself when it arrives.
 * A number is plausible when it holds only digits, spaces, ( ) . - and one leading +, with 7 to 15
 * digits.
 */
final class SmsVerification implements Verification {

    static final String TAG = "SinchVerification";
    private static final Uri INBOX = Uri.parse("content://sms/inbox");

    private final Config config;
    private final String phoneNumber;
    private final VerificationListener listener;
    private final SmsCodeWatcher watcher;
    private final SecureRandom random = new SecureRandom();
    private String code;

    SmsVerification(Config config, String phoneNumber, VerificationListener listener) {
        this.config = config;
        this.phoneNumber = phoneNumber;
        this.listener = listener;
        this.watcher = new SmsCodeWatcher(new c(), config.getContext().getContentResolver(), INBOX);
    }

    @Override
    public void initiate() {
        watcher.stop();
        int digits = phoneNumber.replaceAll("[^0-9]", "").length();
        if (!phoneNumber.matches("\\+?[0-9 ().-]+") || digits < 7 || digits > 15) {
            listener.onInitiationFailed(new IllegalArgumentException("Invalid phone number: " + phoneNumber));
            return;
        }
        code = String.format(Locale.US, "%04d", random.nextInt(10000));
        long start = System.currentTimeMillis();
        Log.i(TAG, "SMS to " + phoneNumber + " (app " + config.getApplicationKey()
                + "): Your verification code is " + code);
        listener.onInitiated();
        watcher.start(start, code, new Runnable() {
            @Override
            public void run() {
                verify(code);
            }
        });
    }

    @Override
    public void verify(String typed) {
        if (code == null) {
            listener.onVerificationFailed(new IllegalStateException("Verification not initiated"));
        } else if (code.equals(typed.trim())) {
            watcher.stop();
            listener.onVerified();
        } else {
            listener.onVerificationFailed(new IllegalArgumentException("Wrong verification code"));
        }
    }

    @Override
    public void stop() {
        watcher.stop();
    }
}
