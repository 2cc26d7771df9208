/*
 * Runs SmsHistoryReader against an in-memory SMS content provider registered under the authority
 * "sms". The test inserts four messages out of date order, then checks which bodies come back for
 * two cutoff times and for a path whose query throws.
 */
package com.sinch.verification.a.f;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sinch.a.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmsHistoryReaderTest {

    /** An SMS store in SQLite under the authority "sms"; the path "broken" refuses every query. */
    public static class Inbox extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // Passing null gives an in-memory database, so each created provider starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (date INTEGER, body TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.getPath().equals("/broken")) throw new SecurityException("no READ_SMS");
            // SQLite applies the projection, selection, arguments and sort order exactly as the
            // reader sends them.
            return db.query("sms", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            db.insert("sms", null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readsTheBodiesNewerThanATimeInDateOrderAndNoneWhenTheQueryFails() {
        Robolectric.buildContentProvider(Inbox.class).create("sms");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri inbox = Uri.parse("content://sms/inbox");
        // The dates are inserted out of order, so a date-ordered result cannot come from insertion
        // order alone.
        long[] dates = {3000, 1000, 5000, 2000};
        String[] bodies = {"third", "first", "fifth", "second"};
        for (int i = 0; i < dates.length; i++) {
            ContentValues sms = new ContentValues();
            sms.put("date", dates[i]);
            sms.put("body", bodies[i]);
            resolver.insert(inbox, sms);
        }

        SmsHistoryReader reader = new SmsHistoryReader(new c(), resolver, inbox);
        // Worked: the dates after 1000 are 3000, 5000 and 2000, which in order give "second",
        // "third" and "fifth". The row dated exactly 1000 is left out.
        assertEquals(Arrays.asList("second", "third", "fifth"), reader.readHistory(1000));
        // 5000 is the newest date, so a cutoff equal to it returns nothing.
        assertEquals(Collections.emptyList(), reader.readHistory(5000));
        // The provider throws SecurityException for this path, and the reader must return an empty
        // list instead of passing the exception on.
        assertEquals(Collections.emptyList(),
                new SmsHistoryReader(new c(), resolver, Uri.parse("content://sms/broken")).readHistory(0));
    }
}
