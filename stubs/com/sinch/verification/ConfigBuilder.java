// Stand-in for the Sinch Verification SDK (com.sinch.verification.ConfigBuilder).
package com.sinch.verification;

import android.content.Context;

public class ConfigBuilder {

    private String applicationKey;
    private Context context;

    ConfigBuilder() {
    }

    public ConfigBuilder applicationKey(String applicationKey) {
        this.applicationKey = applicationKey;
        return this;
    }

    public ConfigBuilder context(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public Config build() {
        return new Config(applicationKey, context);
    }
}
