package com.renbetro.renbetro.Authocomplete;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The local parts database: vehicle makes, their models and part categories, with full-text
 * tables over the make and category ids. It is built on first use from the SQL script in assets.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "parts.db";
    private static final int DB_VERSION = 1;
    private static final String SCRIPT = "parts.sql";

    private final Context mContext;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * Makes sure the database exists; the first call builds it through onCreate. The IOException
     * is part of the signature DBAdapter expects; a script that cannot be read fails in onCreate
     * as an SQLException.
     */
    public void createDataBase() throws IOException {
        getReadableDatabase();
    }

    public SQLiteDatabase openDataBase() throws SQLException {
        return getReadableDatabase();
    }

    /**
     * Runs every statement of the script; each one ends with a semicolon at the end of a line.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            script = readScript();
        } catch (IOException e) {
            throw new SQLException("Cannot read " + SCRIPT, e);
        }
        for (String statement : script.split(";\\s*\n")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String readScript() throws IOException {
        InputStream in = mContext.getAssets().open(SCRIPT);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
