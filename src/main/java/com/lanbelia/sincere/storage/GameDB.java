/*
 * Wraps one SQLite game database with insert, query, update and delete helpers for its tables.
 * open() must run first: it builds the private open helper and caches the writable handle that the
 * data and transaction methods use, and close() releases it through that helper. The picture and
 * download-log adds work as upserts: they update by key first and insert only when no row matched.
 * The helper creates tables from the GameContract table set when the file is first made, and on
 * upgrade drops each listed table and rebuilds them all.
 */
package com.lanbelia.sincere.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

public class GameDB {
	private static final String TAG = GameDB.class.getSimpleName();

	/**
	 * Default file name; the two-argument constructor replaces it only when given a non-empty
	 * name.
	 */
	private String mDBName = "game.db";
	private GameDBOpenHelper mDBOpenHelper;
	private final Context mContext;
	private SQLiteDatabase mSQLiteDB;

	public GameDB(Context context) {
		this.mContext = context;
	}

	public GameDB(Context context, String databaseName) {
		this.mContext = context;
		if (!TextUtils.isEmpty(databaseName)) {
			this.mDBName = databaseName;
		}
	}

	/**
	 * Must be called before any data method, since mSQLiteDB stays null until here. The schema
	 * version is fixed at 1; raising it is what would make existing files go through onUpgrade.
	 */
	public GameDB open() {
		this.mDBOpenHelper = new GameDBOpenHelper(this.mContext, this.mDBName,
				null, 1);
		this.mSQLiteDB = this.mDBOpenHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		this.mDBOpenHelper.close();
	}

	public void beginTransaction() {
		mSQLiteDB.beginTransaction();
	}

	/**
	 * Checks inTransaction first, so a call with no open transaction is skipped. Without a prior
	 * setTransactionSuccessful, ending the transaction rolls back its changes.
	 */
	public void endTransaction() {
		if (mSQLiteDB.inTransaction())
			mSQLiteDB.endTransaction();
	}

	public void setTransactionSuccessful() {
		mSQLiteDB.setTransactionSuccessful();
	}

	/**
	 * Sums the rows deleted from three tables, for example 2 person, 3 encourage and 1 user rows
	 * give 6. The picture and download-log tables are left untouched.
	 */
	public int cleanDatabase() {
		int count = 0;
		count += mSQLiteDB.delete("person", null, null);
		count += mSQLiteDB.delete("encourage", null, null);
		count += mSQLiteDB.delete("user", null, null);
		return count;
	}

	/**
	 * Keyed on url: if values has no "url" key, nothing is written and 0 is returned. Otherwise
	 * the update returns the count of changed rows, and only when that is 0 does insert run,
	 * returning the new row id or -1 on failure. So the result is a row count in one case and a
	 * row id in the other.
	 */
	public long addDBPicture(ContentValues values) {
		long count = 0;
		if (values.containsKey("url")) {
			count = updateDBPicture(values, "url=?",
					new String[] { values.getAsString("url") });
			if (count == 0) {
				count = mSQLiteDB.insert("picture_db", "",
						values);
			}
		}
		return count;
	}

	public Cursor getDBPicture(String url) {
		return mSQLiteDB.query("picture_db", null,
				"url=?", new String[] { url }, null,
				null, null);
	}

	public int updateDBPicture(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("picture_db", values,
				whereClause, whereArgs);
	}

	/**
	 * Same upsert as addDBPicture, but keyed on the "path" value in the picture_sdcard table.
	 */
	public long addSDPicture(ContentValues values) {
		long count = 0;
		if (values.containsKey("path")) {
			count = updateSDPicture(values,
					"path=?",
					new String[] { values
							.getAsString("path") });
			if (count == 0) {
				count = mSQLiteDB.insert("picture_sdcard", "",
						values);
			}
		}
		return count;
	}

	public Cursor getSDPicture(String imgUrl) {
		return mSQLiteDB.query("picture_sdcard", null,
				"url=?", new String[] { imgUrl }, null,
				null, null);
	}

	public int updateSDPicture(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("picture_sdcard", values,
				whereClause, whereArgs);
	}

	/**
	 * Rows are identified by the pair down_path and thread_id. Both keys must be present, or 0 is
	 * returned and nothing is written.
	 */
	public long addDownLog(ContentValues values) {
		long count = 0;
		if (values.containsKey("down_path")
				&& values.containsKey("thread_id")) {
			count = updateDownLog(
					values,
					"down_path=? and thread_id=? ",
					new String[] {
							values.getAsString("down_path"),
							values.getAsString("thread_id") });
			if (count == 0) {
				count = mSQLiteDB.insert("download_log", "",
						values);
			}
		}
		return count;
	}

	public int updateDownLog(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("download_log", values,
				whereClause, whereArgs);
	}

	public Cursor getDownLog(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("download_log", columns,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	public int deleteDownLog(String whereClause, String[] whereArgs) {
		return mSQLiteDB.delete("download_log", whereClause,
				whereArgs);
	}

	// //////////////////////////////////////////////////////
	// user

	public long addUser(ContentValues values) {
		return mSQLiteDB.insert("user", "", values);
	}

	public Cursor getUser(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("user", columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * Matches the row by the username carried in values itself. It returns 0 without touching the
	 * table when that key is absent.
	 */
	public int updateUser(ContentValues values) {
		if (values.containsKey("username")) {
			return mSQLiteDB.update("user", values,
					"username=?",
					new String[] { values
							.getAsString("username") });
		}
		return 0;
	}

	// //////////////////////////////////////////////////////
	// person

	public long addPerson(ContentValues values) {
		return mSQLiteDB.insert("person", "", values);
	}

	public Cursor getPerson(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("person", columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	public int updatePerson(ContentValues values, String whereClause,
			String[] whereArgs) {
		return mSQLiteDB.update("person", values, whereClause,
				whereArgs);
	}

	// //////////////////////////////////////////////////////
	// encourage

	public long addEncourage(ContentValues values) {
		return mSQLiteDB.insert("encourage", "", values);
	}

	public Cursor getEncourage(String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		return mSQLiteDB.query("encourage", columns, selection,
				selectionArgs, groupBy, having, orderBy);
	}

	// //////////////////////////////////////////////////////
	public void cleangameData() {
		mSQLiteDB.delete("person", null, null);
		mSQLiteDB.delete("encourage", null, null);
	}

	private class GameDBOpenHelper extends SQLiteOpenHelper {

		public GameDBOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet, inside the helper's open call.
			Set<Class<? extends GameContract.Tables.AbstractTable>> tables = GameContract.Tables.getTables();
			for (Class<? extends GameContract.Tables.AbstractTable> table : tables) {
				// Each table gets its own try, so a failing statement logs and skips the rest of
				// that table's statements. The remaining tables are still created.
				try {
					for (String sql : GameContract.Tables.getCreateStatements(table)) {
						Log.d(TAG, sql);
						db.execSQL(sql);
					}
				} catch (Throwable e) {
					Log.e(TAG, "Can't create table " + table.getSimpleName());
				}
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.d(TAG, "onUpgrade: " + oldVersion + " >> " + newVersion);

			Set<Class<? extends GameContract.Tables.AbstractTable>> tables = GameContract.Tables.getTables();
			for (Class<? extends GameContract.Tables.AbstractTable> table : tables) {
				try {
					// Drops every listed table, losing all stored rows, then rebuilds the full
					// schema through onCreate.
					db.execSQL("DROP TABLE IF EXISTS "
							+ GameContract.Tables.getTableName(table));
				} catch (Throwable e) {
					Log.e(TAG, "Can't create table " + table.getSimpleName());
				}
			}
			onCreate(db);

		}
	}

}
