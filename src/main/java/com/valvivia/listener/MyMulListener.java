/*
 * Logs each double-tap and gesture-overlay callback it receives under the tag MyMulListener, each
 * with its own fixed message, and does nothing else.
 */
package com.valvivia.listener;

import android.gesture.GestureOverlayView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyMulListener implements GestureDetector.OnDoubleTapListener , GestureOverlayView.OnGestureListener{

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		Log.e("MyMulListener", "11111");
		// Returning false from the three tap callbacks reports the event as not consumed, so a
		// GestureDetector using this listener leaves the tap to other handling.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		Log.e("MyMulListener", "2222222");
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.e("MyMulListener", "3333333");
		
		return false;
	}

	@Override
	public void onGesture(GestureOverlayView overlay, MotionEvent event) {
		Log.e("MyMulListener", "444444444");
		
	}

	@Override
	public void onGestureCancelled(GestureOverlayView overlay, MotionEvent event) {
		Log.e("MyMulListener", "55555555555");
	}

	@Override
	public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
		Log.e("MyMulListener", "6666666666666");
		
	}

	@Override
	public void onGestureStarted(GestureOverlayView overlay, MotionEvent event) {
		Log.e("MyMulListener", "77777777777777777");
		
	}
}
