/*
 * Process-wide startup that runs before any activity. It initializes the Backendless SDK with the
 * application id, key and version. It then makes a Realm configuration the default, using a named
 * database file at schema version 1 with a Migration handler, so later Realm.getDefaultInstance()
 * calls open that file.
 */
package com.renbetro.renbetro;

import android.app.Application;
import android.util.Log;

import com.backendless.Backendless;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class ApplicationClass extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Initialize the SDK before executing any other operations
        String APPLICATION_ID = "YOUR_APPLICATION_ID";
        String SECRET_KEY = "YOUR_SECRET_KEY";
        String VERSION = "v1";
        Backendless.initApp(this, APPLICATION_ID, SECRET_KEY, VERSION);

        // Initialize Realm
        Realm.init(this);

        // Any later change to the stored model needs a higher schemaVersion here, and Realm then
        // runs the given migration when the file is opened.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("default1.realm")
                .schemaVersion(1)
                .migration(new Migration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Log.d("WARNING", "RUNNING LOW MEMORY");
        // Both calls only request a collection, and the runtime is free to ignore them.
        Runtime.getRuntime().gc();
        System.gc();

    }
}
