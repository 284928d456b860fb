/*
 * Wraps one writable SQLite connection to store, list, update and delete Inovice rows in the table
 * that DBHelper creates. The connection is opened in the constructor and is held until closeDB, so
 * one instance is shared by all calls. Every method names the table and its columns as literal
 * strings, so they must match DBHelper's schema.
 */
package com.privelin.dzfp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.privelin.dzfp.bean.Inovice;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
	private DBHelper dbHelper;
	private SQLiteDatabase sqLiteDatabase;

	public DBManager(Context context) {
		dbHelper = new DBHelper(context);
		// getWritableDatabase runs DBHelper.onCreate the first time the file is made, so the table
		// exists before any other method here is called.
		sqLiteDatabase = dbHelper.getWritableDatabase();
	}

	public void addInvoice(List<Inovice> listInvoice) {
		// All inserts share one transaction. If an exception is thrown, setTransactionSuccessful
		// is skipped and endTransaction rolls every row back. insert reports a failed row by
		// returning -1 rather than throwing, so that row is dropped without undoing the others.
		sqLiteDatabase.beginTransaction();
		try {
			for (Inovice inovice : listInvoice) {
				ContentValues cv = new ContentValues();
				Log.e("Inovice_code", inovice.Inovice_code + "");
				Log.e("PayName", inovice.PayName + "");
				Log.e("Payee", inovice.Payee + "");
				Log.e("Inovice_num", inovice.Inovice_num + "");
				Log.e("Price", inovice.Price + "");
				Log.e("time", inovice.time + "");
				cv.put("Inovice_code", inovice.Inovice_code);
				cv.put("PayName", inovice.PayName);
				cv.put("Payee", inovice.Payee);
				cv.put("Inovice_num", inovice.Inovice_num);
				cv.put("Price", inovice.Price);
				cv.put("time", inovice.time);
				cv.put("DownUrl", inovice.DownUrl);
				cv.put("IsFirst", inovice.IsFirst);
				cv.put("Classfiy", inovice.Classfiy);
				// _id is never put, and nothing checks Inovice_num, so inserting the same number
				// twice stores two rows.
				sqLiteDatabase.insert(DBHelper.DB_NAMES, null, cv);
			}
			sqLiteDatabase.setTransactionSuccessful();
		} finally {
			sqLiteDatabase.endTransaction();
		}

	}

	/**
	 * Deletes every row whose Inovice_num equals key, so all duplicates of that number go at once.
	 */
	public void deleteInvoice(String key) {
		sqLiteDatabase.delete(DBHelper.DB_NAMES, "Inovice_num = ?",
				new String[] { key });
	}

	public List<Inovice> query() {

		ArrayList<Inovice> inovices = new ArrayList<Inovice>();
		Cursor c = queryTheCursor();
		// The id field is never read from the cursor, so each returned Inovice keeps id at 0.
		while (c.moveToNext()) {
			Inovice inovice = new Inovice();
			inovice.Inovice_code = (c.getString(c.getColumnIndex("Inovice_code")));
			inovice.PayName = (c.getString(c.getColumnIndex("PayName")));
			inovice.Payee = (c.getString(c.getColumnIndex("Payee")));
			inovice.Inovice_num = (c.getString(c.getColumnIndex("Inovice_num")));
			inovice.Price = (c.getDouble(c.getColumnIndex("Price")));
			inovice.time = (c.getString(c.getColumnIndex("time")));
			inovice.DownUrl = (c.getString(c.getColumnIndex("DownUrl")));
			inovice.IsFirst = (c.getString(c.getColumnIndex("IsFirst")));
			inovice.Classfiy = (c.getString(c.getColumnIndex("Classfiy")));
			inovices.add(inovice);
		}
		c.close();
		return inovices;
	}

	/**
	 * The caller owns the returned cursor and must close it. The query has no ORDER BY, so rows
	 * come back in SQLite's default order.
	 */
	public Cursor queryTheCursor() {
		Cursor c = sqLiteDatabase
				.rawQuery("SELECT * FROM inovices", null);
		return c;
	}
	
	/**
	 * Drops the table and creates it again, empty. Errors are logged, not thrown, so the caller
	 * cannot tell whether the drop happened.
	 */
	public void DeleteDB(){
		try{
				sqLiteDatabase.execSQL("DROP TABLE IF EXISTS inovices");
				// Reuses DBHelper.onCreate to rebuild the same empty table on this open
				// connection.
				dbHelper.onCreate(sqLiteDatabase);
				Log.e("test", "成功删除数据表");
		}catch (SQLiteException se){
			Log.e("test2", "没有成功删除数据表");
		}
		
	}
	
	/**
	 * Sets IsFirst to the text false on every row with this number. A number that matches no row
	 * updates zero rows and raises no error.
	 */
	public void upDataDB(String TheInvoiceNum){
		 ContentValues values = new ContentValues();
		 values.put("IsFirst", "false");
		try{
			sqLiteDatabase.update(DBHelper.DB_NAMES, values, "Inovice_num=?", new String[]{TheInvoiceNum});
		Log.e("test2", "成功");
		}catch (SQLiteException se){
			Log.e("test2", "失敗");
		}

	}
	public void closeDB() {
		sqLiteDatabase.close();
	}

}
