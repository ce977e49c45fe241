/*
 * Checks custom views and listeners under Robolectric without an activity: the always-focused
 * marquee text of the music list item, the gesture callbacks of ScrollTxt and MyMulListener with
 * their log entries, and Util.alert's toast. It also checks PageWidget's corner choice, touch
 * handling and drawing on a 320 by 480 bitmap.
 */
package com.valvivia.love.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvivia.listener.MyMulListener;
import com.valvivia.love.could.R;
import com.valvivia.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void marqueeKeepsScrollingWithoutFocus() {
		// The layout is inflated with no parent. isFocused() must still be true though nothing
		// requested focus, which keeps the marquee moving, and a repeat limit of -1 makes it
		// repeat without end.
		TextView text = (TextView) LayoutInflater.from(context).inflate(R.layout.listitem_music_adpter, null)
				.findViewById(R.id.m_a_txt);
		assertTrue(text instanceof AlwaysMarqueeTextView);
		assertTrue(text.isFocused());
		assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
		assertEquals(-1, text.getMarqueeRepeatLimit());
	}

	@Test
	public void scrollTxtShowsARawTextAndGesturesConsumeNothing() {
		ScrollTxt scroll = new ScrollTxt(context);
		scroll.setIntrTxt(R.raw.lrc1);
		String lrc = new Scanner(context.getResources().openRawResource(R.raw.lrc1), "UTF-8").useDelimiter("\\A").next();
		assertEquals(lrc, ((TextView) scroll.findViewById(R.id.scroll_txt)).getText().toString());

		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MyMulListener listener = new MyMulListener();
		// All three callbacks return false, so || never short-circuits and each of them runs; with
		// onGesture that makes four log entries under each tag.
		assertFalse(scroll.onDoubleTap(e) || scroll.onDoubleTapEvent(e) || scroll.onSingleTapConfirmed(e));
		assertFalse(listener.onDoubleTap(e) || listener.onDoubleTapEvent(e) || listener.onSingleTapConfirmed(e));
		scroll.onGesture(null, e);
		listener.onGestureEnded(null, e);
		assertEquals(4, ShadowLog.getLogsForTag("ScrollTxt").size());
		assertEquals(4, ShadowLog.getLogsForTag("MyMulListener").size());

		Util.alert(context, "提示");
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageTurnsTheTouchedCorner() {
		PageWidget widget = new PageWidget(context, 320, 480);
		// measure(0, 0) gives UNSPECIFIED specs of size 0, yet the widget must report the 320 by
		// 480 it was built with.
		widget.measure(0, 0);
		assertEquals(320, widget.getMeasuredWidth());
		assertEquals(480, widget.getMeasuredHeight());
		// (160, 10) must count as a drag to the right and (161, 470) must not. Both coordinates
		// change between the two points, so only these corners are pinned.
		widget.calcCornerXY(160, 10);
		assertTrue(widget.DragToRight());
		widget.calcCornerXY(161, 470);
		assertFalse(widget.DragToRight());

		Bitmap page = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		widget.setBitmaps(page, page);
		// Down, move and up must each be consumed, and computeScroll and draw must run without
		// throwing at every step. The same bitmap serves as both pages.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			assertTrue(widget.doTouchEvent(MotionEvent.obtain(0, 0, action, 200, 300, 0)));
			widget.computeScroll();
			widget.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		}
	}
}
