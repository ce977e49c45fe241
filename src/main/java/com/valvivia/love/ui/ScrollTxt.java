/*
 * Wraps the scroll_txt layout in a frame and shows the text of a raw resource in its TextView. The
 * double-tap and gesture callbacks only log and report the event as not handled.
 */
package com.valvivia.love.ui;

import android.content.Context;
import android.gesture.GestureOverlayView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivia.love.could.R;

import java.io.IOException;
import java.io.InputStream;

public class ScrollTxt extends FrameLayout implements GestureDetector.OnDoubleTapListener,
		GestureOverlayView.OnGestureListener {

	private Context context = null;
	private TextView txt = null;
	private View view = null;

	public ScrollTxt(Context context) {
		super(context);
		// The layout is inflated with no parent, so its root layout parameters are dropped and
		// addView applies the frame's defaults.
		view = LayoutInflater.from(context).inflate(R.layout.scroll_txt, null);
		txt = (TextView) view.findViewById(R.id.scroll_txt);
		this.addView(view);
	}

	
	public boolean onDoubleTap(MotionEvent e) {
		Log.e("ScrollTxt", "11111111");
		return false;
	}

	
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.e("ScrollTxt", "22222222");
		return false;
	}

	
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.e("ScrollTxt", "3333333333");
		return false;
	}

	
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		Log.e("ScrollTxt", "44444444");
	}

	
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		Log.e("ScrollTxt", "55555555555");
	}

	
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		Log.e("ScrollTxt", "66666666666666");
	}

	
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		Log.e("ScrollTxt", "77777777777");
	}

	/**
	 * Reads the whole raw resource given by id into one buffer sized by available() and decodes it
	 * with the platform default charset. On IOException the stack trace is printed and the text
	 * stays as it was.
	 */
	public void setIntrTxt(int id) {
		try {
			InputStream fin = this.getResources().openRawResource(id);
			byte[] buffer = new byte[fin.available()];
			fin.read(buffer);
			fin.close();
			txt.setText(new String(buffer));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void startScorll() {

	}

}
