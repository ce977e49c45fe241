/*
 * Base for the database wrappers: it builds a DBHandler from the given context and keeps both in
 * protected fields for subclasses to run SQL through, and its transaction methods pass straight to
 * that handler.
 */
package com.valvivia.sqlite;

import android.content.Context;

public class BaseLite {
	protected Context context;
	protected DBHandler handler;
	public BaseLite(Context context){
		this.context=context;
		handler=new DBHandler(context);
	}
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	public DBHandler getHandler() {
		return handler;
	}
	public void setHandler(DBHandler handler) {
		this.handler = handler;
	}
	
	public void beginTransaction(){
		handler.beginTransaction();
	}
	public void endTransaction(){
		handler.endTransaction();
	}

}
