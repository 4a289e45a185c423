/*
 * Draws one bitmap scaled to fit and centred in the view, multiplied by a pinch zoom held in zoom.
 * The ScaleGestureDetector updates zoom and asks for a redraw, and onDraw folds zoom into the fit
 * scale. Each touch goes to the detector first and then to the base View, so a one-finger tap
 * still reaches the click listener.
 */
package com.braretor.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 居中适配显示一张图片，双指缩放（1到4倍），轻点触发点击
 */
public class ZoomImageView extends View {

	private Bitmap bitmap;
	private float zoom = 1f;
	private ScaleGestureDetector detector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// Clamps the running product to 1..4. For example, 3.5 × 1.5 = 5.25 is held at 4,
				// and 1.2 × 0.5 = 0.6 is held at 1.
				zoom = Math.max(1f, Math.min(4f, zoom * d.getScaleFactor()));
				invalidate();
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		zoom = 1f;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// 双指缩放时取消点击，单指轻点交给点击监听（弹框据此关闭）
		MotionEvent e = event;
		if (event.getPointerCount() > 1) {
			// A copy of the event is turned into a cancel, so the base View drops the pending tap
			// while two fingers are down and the caller's event stays unchanged.
			e = MotionEvent.obtain(event);
			e.setAction(MotionEvent.ACTION_CANCEL);
		}
		super.onTouchEvent(e);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		// The fit scale is the smaller of the two axis ratios. A 200×100 bitmap in a 400×400 view
		// gives min(2, 4) = 2, which is then multiplied by zoom.
		float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()) * zoom;
		canvas.save();
		canvas.translate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
		canvas.scale(scale, scale);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.restore();
	}
}
