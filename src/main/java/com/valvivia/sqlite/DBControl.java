package com.valvivia.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBControl {
	private DBHelper myhelper;

	private SQLiteDatabase db;

	private Cursor cur;

	/**
	 * An open connection is reused. After close() sets db to null, the next call reopens the
	 * database.
	 */
	public SQLiteDatabase getDB(Context context) {
		myhelper = new DBHelper(context, "lovecould.db", null, 1);
		return db != null ? db : (db = myhelper.getWritableDatabase());
	}

	public void close(SQLiteDatabase db) {
		if (db != null) {
			db.close();
		}

	}

	/**
	 * Inside a transaction the database stays open; endTransaction closes it.
	 */
	public void close() {
		if (db != null && !db.inTransaction()) {
			db.close();
			db = null;
		}
		if (cur != null) {
			cur.close();
			cur = null;
		}
	}

	public Cursor select(String sql, Context context) {
		System.out.println(sql);
		if (db == null) {
			getDB(context);
		}
		// The cursor is kept so close() also closes it. The next select closes and replaces it.
		if (cur != null) {
			cur.close();
		}
		cur = db.rawQuery(sql, null);

		return cur;

	}

	/**
	 * Any SQL error is swallowed and reported only as false.
	 */
	protected boolean insert(String sql, Context context) {
		boolean flag = false;
		try {
			if (db == null) {
				getDB(context);
			}
			db.execSQL(sql);
			flag = true;
		} catch (Exception e) {

		}
		return flag;
	}

	/**
	 * 用于开启事务
	 * 
	 * @param context
	 */
	public void beginTransaction(Context context) {
		if (db == null) {
			getDB(context);
		}
		db.beginTransaction();
	}

	/**
	 * 用于结束事务
	 * 
	 * @param context
	 */
	public void endTransaction(Context context) {
		// Always marked successful, so everything since beginTransaction commits.
		db.setTransactionSuccessful();
		db.endTransaction();
		close();
	}

}
