/*
 * Draws a page turn from the two bitmaps handed in by setBitmaps. calcCornerXY picks the turning
 * corner at the start of a gesture. doTouchEvent moves mTouch with the finger and, on release,
 * starts mScroller. computeScroll then feeds the scroller's position back into mTouch frame by
 * frame. onDraw rebuilds the fold from the corner and mTouch on every frame and calls turnedPart
 * twice: once for the area clipped to the next page, and once, mirrored, for the back of the flap.
 */
package com.valvivia.love.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 翻页效果
 * The corner of the current page nearest the touch follows the finger. The page folds along the
 * perpendicular bisector of that corner and the touch point: the next page shows where the current
 * one has turned away, and the back of the turned part lies over the rest, plain.
 */
public class PageWidget extends View {

	private int mWidth;
	private int mHeight;
	/**
	 * mCornerX is only ever 0 or mWidth, and mCornerY 0 or mHeight. Both start at 0 with mTouch at
	 * (0, 0), so nothing folds until a gesture moves the touch point.
	 */
	private int mCornerX = 0;
	private int mCornerY = 0;
	private PointF mTouch = new PointF();
	private Bitmap mCurPageBitmap = null;
	private Bitmap mNextPageBitmap = null;
	private Scroller mScroller;
	private Paint mPaint;
	private Paint mBackPaint;

	public PageWidget(Context context, int width, int height) {
		super(context);
		mWidth = width;
		mHeight = height;
		mScroller = new Scroller(context);
		mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		mBackPaint = new Paint();
		mBackPaint.setColor(0xfff5f0e1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		mCurPageBitmap = current;
		mNextPageBitmap = next;
	}

	/**
	 * The corner that turns is the one of the touched quarter: left or right half, top or bottom
	 * half.
	 */
	public void calcCornerXY(float x, float y) {
		// For a 480 by 800 view, a touch at (300, 100) gives corner (480, 0), the top right.
		mCornerX = x <= mWidth / 2 ? 0 : mWidth;
		mCornerY = y <= mHeight / 2 ? 0 : mHeight;
	}

	/**
	 * A left corner turns to the right, back a page.
	 */
	public boolean DragToRight() {
		return mCornerX == 0;
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
	}

	/**
	 * Down and move put the corner under the finger. Up carries it past the far edge, so that the
	 * whole page has turned. Always true, so the rest of the gesture comes back here.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			mTouch.set(event.getX(), event.getY());
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// A right corner is flung to -mWidth and a left one to 2 * mWidth, so the fold leaves
			// the page. From (300, 100) with corner (480, 0), the scroll runs -780 in x and -100
			// in y over 400 ms.
			int endX = mCornerX == 0 ? 2 * mWidth : -mWidth;
			mScroller.startScroll((int) mTouch.x, (int) mTouch.y, endX - (int) mTouch.x,
					mCornerY - (int) mTouch.y, 400);
			invalidate();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Keeps redrawing only while the scroller runs; once it finishes, mTouch stays at the end
		// point.
		if (mScroller.computeScrollOffset()) {
			mTouch.set(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect page = new Rect(0, 0, mWidth, mHeight);
		canvas.drawBitmap(mCurPageBitmap, null, page, mPaint);
		// Points nearer the corner than the touch point have turned away.
		float nx = mCornerX - mTouch.x;
		float ny = mCornerY - mTouch.y;
		// A touch on the corner, which includes the initial state, means no fold. It also gives a
		// zero normal, which turnedPart would divide by.
		if (nx == 0 && ny == 0) {
			return;
		}
		float mx = (mCornerX + mTouch.x) / 2;
		float my = (mCornerY + mTouch.y) / 2;
		canvas.save();
		canvas.clipPath(turnedPart(mx, my, nx, ny, false));
		canvas.drawBitmap(mNextPageBitmap, null, page, mPaint);
		canvas.restore();
		canvas.drawPath(turnedPart(mx, my, nx, ny, true), mBackPaint);
	}

	/**
	 * The part of the page on the corner's side of the fold through (mx, my) with normal (nx, ny),
	 * or, mirrored, where that part lies once folded over.
	 */
	private Path turnedPart(float mx, float my, float nx, float ny, boolean mirrored) {
		float[] x = { 0, mWidth, mWidth, 0 };
		float[] y = { 0, 0, mHeight, mHeight };
		float[] px = new float[6];
		float[] py = new float[6];
		int n = 0;
		for (int i = 0; i < 4; i++) {
			int j = (i + 1) % 4;
			// di and dj are dot products of each edge end, taken from the fold's midpoint, with
			// the normal; they are positive on the corner's side. A vertex on that side is copied.
			// A sign change adds the point where the edge crosses the fold, at fraction di / (di -
			// dj) along it. A rectangle cut by a line yields at most five points.
			float di = (x[i] - mx) * nx + (y[i] - my) * ny;
			float dj = (x[j] - mx) * nx + (y[j] - my) * ny;
			if (di > 0) {
				px[n] = x[i];
				py[n++] = y[i];
			}
			if ((di > 0) != (dj > 0)) {
				px[n] = x[i] + (x[j] - x[i]) * di / (di - dj);
				py[n++] = y[i] + (y[j] - y[i]) * di / (di - dj);
			}
		}
		Path path = new Path();
		for (int k = 0; k < n; k++) {
			// Mirroring reflects each point across the fold. For corner (480, 0) and touch (480,
			// 100): n is (0, -100) and m is (480, 50), so (0, 0) gets d = 1 and maps to (0, 100).
			float d = mirrored ? 2 * ((px[k] - mx) * nx + (py[k] - my) * ny) / (nx * nx + ny * ny) : 0;
			if (k == 0) {
				path.moveTo(px[k] - d * nx, py[k] - d * ny);
			} else {
				path.lineTo(px[k] - d * nx, py[k] - d * ny);
			}
		}
		path.close();
		return path;
	}
}
