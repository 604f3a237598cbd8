/*
 * Opens a SQLite database holding local orders and creates one table of text columns keyed by an
 * autoincrement _id.
 */
package com.evritec.kuai.serve.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DB_NAME="studentdata.db";
	SQLiteDatabase db;

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The name argument is not passed on; every instance opens studentdata.db.
		super(context, DB_NAME, factory, version);
	}

	public static void main(String[] args) {
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs only when the database file is first created; the drop clears any
		// same-named table before the create.
		db.execSQL("DROP TABLE IF EXISTS localorder");
		db.execSQL("CREATE TABLE IF NOT EXISTS localorder (_id INTEGER PRIMARY KEY AUTOINCREMENT,idx VARCHAR, end_time VARCHAR, start_name VARCHAR, end_name VARCHAR, hphone VARCHAR, money VARCHAR, orderType VARCHAR, voice VARCHAR, remark VARCHAR, otime VARCHAR, grab_time VARCHAR, paotui_price VARCHAR, buy_price VARCHAR, pay_type VARCHAR, paotui_sale VARCHAR, is_online_int VARCHAR, is_shoudan VARCHAR,status VARCHAR,cancel_time VARCHAR,cancelText VARCHAR,driverid VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}

}
