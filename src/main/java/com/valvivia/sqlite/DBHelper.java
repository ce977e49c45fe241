/*
 * An SQLiteOpenHelper for a database whose tables are made elsewhere; its creation and upgrade
 * hooks do nothing.
 */
package com.valvivia.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens lovecould.db for DBControl. WebLite.reset creates the tables, so no schema is made here.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Both hooks are empty, so a new version number leaves the stored tables as they are.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
