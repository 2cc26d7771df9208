// Stand-in for the Sinch Verification SDK: watches incoming SMS for the verification code through
// the project's SmsHistoryReader (this package), as the SDK did.
package com.sinch.verification.a.f;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sinch.a.c;

import java.util.regex.Pattern;

/**
 * Every second, on the main thread, reads the bodies of SMS newer than the start time and runs
 * onFound once a body holds the code as a separate number.
 */
public final class SmsCodeWatcher {

    private static final long INTERVAL_MS = 1000;

    private final SmsHistoryReader reader;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable poll;

    public SmsCodeWatcher(c logger, ContentResolver contentResolver, Uri uri) {
        reader = new SmsHistoryReader(logger, contentResolver, uri);
    }

    public void start(final long since, String code, final Runnable onFound) {
        stop();
        final Pattern pattern = Pattern.compile("(?<![0-9])" + code + "(?![0-9])");
        poll = new Runnable() {
            @Override
            public void run() {
                for (Object body : reader.readHistory(since)) {
                    if (body != null && pattern.matcher((String) body).find()) {
                        stop();
                        onFound.run();
                        return;
                    }
                }
                handler.postDelayed(this, INTERVAL_MS);
            }
        };
        handler.postDelayed(poll, INTERVAL_MS);
    }

    public void stop() {
        if (poll != null) {
            handler.removeCallbacks(poll);
            poll = null;
        }
    }
}
