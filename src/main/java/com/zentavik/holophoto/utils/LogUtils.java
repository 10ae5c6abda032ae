package com.zentavik.holophoto.utils;

import android.database.Cursor;
import android.util.Log;

public class LogUtils {
	private static final String TAG = "HoloPhoto";

	/**
	 * Logs the cursor's columns and each row, then puts it back before its first row.
	 */
	public static void logCursor(Cursor cursor) {
		if (cursor == null) {
			Log.d(TAG, "cursor is null");
			return;
		}
		Log.d(TAG, "columns: " + String.join(", ", cursor.getColumnNames()) + "; rows: " + cursor.getCount());
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.append(cursor.getColumnName(i)).append('=').append(cursor.getString(i)).append(' ');
			}
			Log.d(TAG, row.toString());
		}
		cursor.moveToPosition(-1);
	}
}
