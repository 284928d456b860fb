/*
 * Opens the inovices.db SQLite file and creates it on first use. The file holds one table, whose
 * name is exposed as DB_NAMES for DBManager.
 */
package com.privelin.dzfp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper calls onUpgrade when this number is higher than the version stored in the
	 * file. Here onUpgrade has an empty body, so an existing table is left as it is.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DB_NAMES = "inovices";
	private static final String INOVICE_DB = "inovices.db";

	public DBHelper(Context context) {
		super(context, INOVICE_DB, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DBManager uses these column names as literal strings.
		String sql = "create table if not exists " + DB_NAMES
				+ " (_id integ    er  primary key, Inovice_code text, PayName text, Payee text, Inovice_num text,Price double,time text,DownUrl text,IsFirst text,Classfiy text)";
		// The if not exists clause lets onCreate run more than once without failing when the table
		// is already there; DBManager.DeleteDB calls it again after a drop.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
