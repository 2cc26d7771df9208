// Stand-in for the Sinch Verification SDK (com.sinch.verification.Config): the application key and
// the app's context, built with SinchVerification.config().
package com.sinch.verification;

import android.content.Context;

public class Config {

    private final String applicationKey;
    private final Context context;

    Config(String applicationKey, Context context) {
        this.applicationKey = applicationKey;
        this.context = context;
    }

    String getApplicationKey() {
        return applicationKey;
    }

    Context getContext() {
        return context;
    }
}
