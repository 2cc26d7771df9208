// Stand-in for the Sinch Verification SDK's internal logger (com.sinch.a.c), the type that
// com.sinch.verification.a.f.SmsHistoryReader logs through.
package com.sinch.a;

import android.util.Log;

public class c {

    public void f(String tag, String message) {
        Log.w(tag, message);
    }
}
