/*
 * Runs SQL through the inherited DBControl connection with the context given at construction, and
 * turns results into beans through BeanHandler or into Bundles of string column values. Each query
 * goes through select, which hands back the single cursor DBControl keeps and closes the previous
 * one, so a cursor from one call can't be used after the next query.
 */
package com.valvivia.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DBHandler extends DBControl {

	private Context context;

	public DBHandler(Context context) {
		super();
		this.context = context;
	}

	/**
	 * 将查询转换成bean
	 * 
	 * @param sql
	 * @param cs
	 * @return
	 */
	public List toList(String sql, Class<?> cs) {
		List list = new ArrayList();
		Cursor cur = super.select(sql, context);
		try {
			for (int i = 0; i < cur.getCount(); i++) {
				cur.moveToPosition(i);
				Object value = BeanHandler.toBean(cur, cs);
				list.add(value);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// select returns the cursor DBControl keeps, so this closes that same object.
			cur.close();
		}
		return list;
	}

	/**
	 * 将查询转换成object
	 * 
	 * @param sql
	 * @param cs
	 * @return
	 */
	public Object toBean(String sql, Class<?> cs) {
		Cursor cur = super.select(sql, context);
		cur.moveToFirst();
		try {
			return BeanHandler.toBean(cur, cs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cur.close();
		}
		return null;
	}

	/**
	 * 添加，删除，更新
	 * 
	 * @param sql
	 *            sql语句
	 * @return boolean
	 */
	public boolean iud(String sql) {
		System.out.println(sql);
		return super.insert(sql, context);
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * The first row's columns as strings, or an empty Bundle when there is no row.
	 */
	public Bundle toOSBundle(String sql) {
		Cursor cur = super.select(sql, context);
		return cur.moveToFirst() ? toOSBundle(cur) : new Bundle();
	}
	
	public List<Bundle> toOSBundleList(String sql) {
		List<Bundle> list=new LinkedList<Bundle>();
		Cursor cur = super.select(sql, context);
		// The loop is driven by getCount, so an empty result gives an empty list; the cursor stays
		// open until DBControl's close or the next select.
		cur.moveToFirst();
		for(int i=0;i<cur.getCount();i++){
			list.add(toOSBundle(cur));
			cur.moveToNext();
		}
		return list;
	}

	private Bundle toOSBundle(Cursor cur) {
		Bundle bundle = new Bundle();
		for (int i = 0; i < cur.getColumnCount(); i++) {
			// Every column is read with getString, so a number arrives as its text and SQL NULL as
			// a null entry.
			bundle.putString(cur.getColumnName(i), cur.getString(i));
		}
		return bundle;
	}

	public void beginTransaction(){
		super.beginTransaction(context);
	}
	public void endTransaction(){
		super.endTransaction(context);
	}
}
