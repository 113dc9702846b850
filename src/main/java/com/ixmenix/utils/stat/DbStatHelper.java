/*
 * Opens the local statistics database and creates its single table from the SQL held in
 * DbStatService. Any version change drops that table and rebuilds it empty.
 */
package com.ixmenix.utils.stat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据库Helper
 */
public class DbStatHelper extends SQLiteOpenHelper {

	public static final String DB_STAT_NAME = "zhima_user_db_stat";
	/**
	 * Raising this triggers onUpgrade, which discards all queued rows.
	 */
	public static final int DB_STAT_VERSION = 1;

	protected DbStatHelper(Context context) {
		super(context, DB_STAT_NAME, null, DB_STAT_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DbStatService.CREATE_TABLE_STAT);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(DbStatService.DROP_TABLE_STAT);
		onCreate(db);
	}
}
