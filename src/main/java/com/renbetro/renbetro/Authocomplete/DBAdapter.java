/*
 * Wraps a DBHelper to prepare the database file and answer lookups for vehicle makes, models and
 * part categories. The call order is createDatabase, then open, then any find method, then close,
 * because the find methods read mDb and only open sets it. Each find method copies cursor rows
 * into a LinkedHashMap, so entries keep the query's row order. A repeated key keeps its first
 * position but takes the last row's value.
 */
package com.renbetro.renbetro.Authocomplete;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Adapter to manage access to database
 */
public class DBAdapter {

	protected static final String TAG = "DataAdapter";

	private final Context mContext;
	private SQLiteDatabase mDb;
	private DBHelper mDbHelper;

	public DBAdapter(Context context) {
		this.mContext = context;
		mDbHelper = new DBHelper(mContext);
	}

	public DBAdapter createDatabase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			Log.e(TAG, mIOException.toString() + "  UnableToCreateDatabase");
			// The IOException is logged and rethrown as an Error, which handlers for SQLException
			// or Exception do not catch.
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	public DBAdapter open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			// The helper's own open connection is closed before mDb is taken from
			// getReadableDatabase.
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {
			Log.e(TAG, "open >>" + mSQLException.toString());
			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
		// mDb is only set by open, so open must have run before this.
		mDb.close();
	}

	public LinkedHashMap<String, String> findMakes(String matchQuery) {
		try {
			LinkedHashMap<String, String> dbArry = new LinkedHashMap<String, String>();
			Cursor cur = null;
			try {
				// A non-empty query searches the make_fts full-text table, and null or empty lists
				// every make by name.
				if (matchQuery != null && !matchQuery.isEmpty()) {
					cur = mDb.rawQuery("SELECT * FROM make_fts WHERE id MATCH ?", new String[]{matchQuery});
				} else {
					cur = mDb.rawQuery("SELECT * FROM vehicle_makes ORDER BY name ASC", null);
				}
			} catch (SQLException e) {
				// A failed query is only printed and leaves cur null, so an empty map is returned.
				e.printStackTrace();
			}
	        if (cur != null) {
	            cur.moveToFirst();
	            while (!cur.isAfterLast()) {
					// Column 1 becomes the key and column 0 the value.
					dbArry.put(cur.getString(1), cur.getString(0));
	                cur.moveToNext();
	            }
	        }
			return dbArry;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getTestData >>" + mSQLException.toString());
			throw mSQLException;
		}
	}

	public LinkedHashMap<String, String> findModel(String makeId) {
		try {
			LinkedHashMap<String, String> dbArry = new LinkedHashMap<String, String>();
			Cursor cur = null;
			String sql = "SELECT mod.* FROM vehicle_models as mod INNER JOIN vehicle_makes as mak ON mak.id = mod.make_id WHERE make_id = ? ORDER BY name ASC";
			// A non-empty make id restricts models to that make, and null or empty returns all
			// models ordered by name.
			if (makeId != null && !makeId.isEmpty()) {
				cur = mDb.rawQuery(sql, new String[]{makeId});
			} else {
				cur = mDb.rawQuery("SELECT * FROM vehicle_models order by name ASC", null);
			}
	        if (cur != null) {
	            cur.moveToFirst();
	            while (!cur.isAfterLast()) {
					// Column 0 serves as both key and value.
					dbArry.put(cur.getString(0), cur.getString(0));
	                cur.moveToNext();
	            }
	        }
			return dbArry;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getTestData >>" + mSQLException.toString());
			throw mSQLException;
		}
	}
	public LinkedHashMap<String, String> findCategory(String matchQuery) {
		try {
			LinkedHashMap<String, String> dbArry = new LinkedHashMap<String, String>();
			// The "----" entry goes in first so it leads the map.
			dbArry.put("----", "----");
			Cursor cur = null;
			if (matchQuery != null && !matchQuery.isEmpty()) {
				cur = mDb.rawQuery("SELECT * FROM cat_fts WHERE id MATCH ?", new String[]{matchQuery});
			} else {
				cur = mDb.rawQuery("SELECT * FROM part_categories order by name ASC", null);
			}
	        if (cur != null) {
	            cur.moveToFirst();
	            while (!cur.isAfterLast()) {
					dbArry.put(cur.getString(1), cur.getString(0));
	                cur.moveToNext();
	            }
	        }
			// With exactly one row the map holds "----" and that row, so the placeholder is
			// dropped: {----, X} becomes {X}. With no rows only "----" remains.
			if(dbArry.size() == 2) {
				if(dbArry.containsKey("----"))
					dbArry.remove("----");
			}
			return dbArry;
		} catch (SQLException mSQLException) {
			Log.e(TAG, "getTestData >>" + mSQLException.toString());
			throw mSQLException;
		}
	}

}
