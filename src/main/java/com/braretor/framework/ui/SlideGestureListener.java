/*
 * Turns horizontal flings into left() or right() calls. Set it as a view's touch listener so
 * events reach its own GestureDetector, and override left and right, which return true by default.
 */
package com.braretor.framework.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 左右滑动手势：从右向左滑调用left()，从左向右滑调用right()
 */
public class SlideGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private static final int MIN_DISTANCE = 100;
	private GestureDetector detector;

	public SlideGestureListener(Context context) {
		detector = new GestureDetector(context, this);
	}

	public boolean left() {
		return true;
	}

	public boolean right() {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the detector did not see the down event.
		if (e1 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// Needs at least 100px horizontal travel and more horizontal than vertical travel: dx -150
		// with dy 40 calls left(), while dx 80 is ignored.
		if (Math.abs(dx) < MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		return dx < 0 ? left() : right();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}
