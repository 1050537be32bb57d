package com.calvirix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The game's SQLite database in the app's private storage. Callers pass whole SQL statements.
 */
public class DatabaseManager {

	private static final String DATABASE_NAME = "bee_hunt.db";

	private SQLiteDatabase database;

	public DatabaseManager(Context context) {
		database = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
	}

	public void createInsertUpdateDeleteData(String query) {
		database.execSQL(query);
	}

	public boolean selectToRecordExists(String query) {
		Cursor cursor = database.rawQuery(query, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}

	/**
	 * Each row comes back as a list of its columns in order: an Integer where the column type is
	 * "integer", else a String.
	 */
	public ArrayList<ArrayList<Object>> selectData(String query, String[] columnTypes) {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		Cursor cursor = database.rawQuery(query, null);
		while (cursor.moveToNext()) {
			ArrayList<Object> row = new ArrayList<Object>();
			for (int i = 0; i < columnTypes.length; i++) {
				if (columnTypes[i].equals("integer")) {
					row.add(cursor.getInt(i));
				} else {
					row.add(cursor.getString(i));
				}
			}
			rows.add(row);
		}
		cursor.close();
		return rows;
	}

	public void close() {
		database.close();
	}
}
