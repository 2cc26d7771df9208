/*
 * On each token refresh, reads the current Firebase instance-id token and saves it in Realm as a
 * NotificationClass with id "1" inside one transaction. copyToRealmOrUpdate replaces an existing
 * object that has the same primary key instead of adding another.
 */
package com.renbetro.renbetro;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.realm.Realm;

public class FirebaseIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FirebaseIDService";
    /**
     * Per-instance counter used only in the log message below.
     */
    int cntr = 0;

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token. THE COUNTER " + cntr++);

        Realm mRealm = Realm.getDefaultInstance();
        mRealm.beginTransaction();

        NotificationClass mNotifyClass = new NotificationClass("1", refreshedToken, true);
        mRealm.copyToRealmOrUpdate(mNotifyClass);

        mRealm.commitTransaction();
        // Closing releases this thread's Realm instance; each getDefaultInstance call must be
        // matched by a close.
        mRealm.close();
    }
}
