/*
 * Reads message bodies from the content provider at the given Uri, keeping only rows whose date is
 * later than a cutoff, oldest first. Query or read failures go to logger.f and yield an empty or
 * partial list instead of an exception.
 */
package com.sinch.verification.a.f;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.sinch.a.c;

import java.util.ArrayList;
import java.util.List;

final class SmsHistoryReader {

    private c logger;
    private ContentResolver contentResolver;

    private Uri uri;

    public SmsHistoryReader(c logger, ContentResolver contentResolver, Uri uri) {
        this.logger = logger;
        this.contentResolver = contentResolver;
        this.uri = uri;
    }

    public final List readHistory(long timestamp) {
        List list = new ArrayList();
        String[] projection = {"date", "body"};
        // The selection is built by concatenation, so timestamp 1000 gives "date > 1000" and no
        // selection arguments are passed.
        String query = "date" + " > " + timestamp;
        Cursor cursor;

        try {
            // Sorting on date alone is ascending by default, so the oldest matching message comes
            // first in the list.
            cursor = this.contentResolver.query(this.uri, projection, query, null, "date");
        } catch (Exception e) {
            this.logger.f("SmsHistoryReader", "Error querying sms history: " + e);
            cursor = null;
        }
        if(cursor != null) {
            try {
                // Only the body column is read back; date is used just for filtering and ordering.
                int index = cursor.getColumnIndex("body");
                while     (cursor.moveToNext()) {
                    list.add(cursor.getString(index));
                }
            } catch(Exception e) {

                this.logger.f("SmsHistoryReader", "Error reading history: " + e);
            }
            finally{
                // Closing in finally releases the cursor even when reading stops partway, and rows
                // already added stay in the returned list.
                cursor.close();
            }
        } else {
            this.logger.f("SmsHistoryReader", "Cursor is null.");
        }
        return list;
    }
}
