/*
 * Base activity that records the running subclass's class name and the screen's pixel size, then
 * calls the IBind hooks once each in a fixed order: initData, bindView, bindData, bindListener.
 */
package com.valvivia.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;

public abstract class BaseActivity extends Activity implements IBind {
	protected String tag;
	private DisplayMetrics displayMetrics;

	/**
	 * For subclasses that pass a layout: the title bar is dropped before setContentView, as
	 * Android requires, and the layout is set before the hooks, so bindView can find its views.
	 */
	protected void onCreate(Bundle savedInstanceState, int layout) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(layout);
		tag = this.getClass().getName();
		displayMetrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().
		getMetrics(displayMetrics);
		initData();
		bindView();
		bindData();
		bindListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = this.getClass().getName();
		displayMetrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().
		getMetrics(displayMetrics);
		initData();
		bindView();
		bindData();
		bindListener();
	}
	
	/**
	 * Reads displayMetrics, which stays null until one of the onCreate methods has run.
	 */
	protected int getScreanWidth() {
		return displayMetrics.widthPixels;
	}

	protected int getScreanHeight() {
		return displayMetrics.heightPixels;
	}
}
