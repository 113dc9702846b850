/*
 * Stores statistics strings as BLOB rows in T_STAT and hands them out in batches. insert appends
 * rows with STATUS 0, get marks a batch with STATUS 1 and returns every marked row, and delete
 * removes the marked rows. Callers must run get before delete, or delete removes nothing. Every
 * method catches its own exceptions and falls back to 0, false or an empty list.
 */
package com.ixmenix.utils.stat;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地统计数据库逻辑
 */
public class DbStatService {
	public static final String CREATE_TABLE_STAT = "CREATE TABLE IF NOT EXISTS T_STAT(_ID INTEGER PRIMARY KEY AUTOINCREMENT , CONTENT BLOB, STATUS NUMERIC)";
	public static final String DROP_TABLE_STAT = "DROP TABLE IF EXISTS T_STAT";

	private SQLiteDatabase writeDB = null;
	private SQLiteDatabase readDB = null;

	private DbStatHelper mDbHelper = null;

	/**
	 * Both handles are opened here, so close must be called once the service is done with; it
	 * closes both handles and then the helper.
	 */
	public DbStatService(Context context) {
		mDbHelper = new DbStatHelper(context);
		readDB = mDbHelper.getReadableDatabase();
		writeDB = mDbHelper.getWritableDatabase();
	}

	public void close() {
		close(readDB);
		close(writeDB);
		mDbHelper.close();
	}

	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}
	}

	public long count() {
		long count = 0;
		try {
			String sql = "SELECT COUNT(*) FROM T_STAT";
			Cursor cursor = writeDB.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				count = cursor.getLong(0);
			}
			close(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	public boolean insert(String content) {
		boolean result = false;
		try {
			// Rows beyond 1000 are not stored, yet the call still returns true.
			if (count() < 1000) {
				String sql = "INSERT INTO T_STAT (CONTENT, STATUS) VALUES (?, ?)";
				writeDB.execSQL(sql, new Object[] { content.getBytes(), 0 });
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public List<String> get(int count) {
		List<String> result = new ArrayList<String>();
		try {
			long min_id = 0;
			String sql = "SELECT MIN(_ID) FROM T_STAT";
			Cursor cursor = writeDB.rawQuery(sql, new String[] {});
			if (cursor.moveToFirst()) {
				min_id = cursor.getLong(0);
			}
			close(cursor);

			// MIN(_ID) reads as 0 on an empty table, which skips marking and returns an empty
			// list.
			if (min_id > 0) {
				sql = "UPDATE T_STAT SET STATUS = ? WHERE _ID < ?";
				// Marks ids from min_id up to count + min_id - 1. With min_id 7 and count 5 that
				// is ids below 12, so at most five rows, and fewer if the ids have gaps.
				writeDB.execSQL(sql, new Object[] { 1, count + min_id });

				// Selects all rows with STATUS 1, including rows marked by an earlier call that
				// were never deleted.
				sql = "SELECT CONTENT FROM T_STAT WHERE STATUS = ?";
				cursor = readDB.rawQuery(sql, new String[] { "1" });
				if (cursor.moveToFirst()) {
					result.add(new String(cursor.getBlob(0)));
					while (cursor.moveToNext()) {
						result.add(new String(cursor.getBlob(0)));
					}
				}
				close(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean delete() {
		boolean result = false;
		try {
			String sql = "DELETE FROM T_STAT WHERE STATUS = 1";
			writeDB.execSQL(sql, new Object[] {});
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
