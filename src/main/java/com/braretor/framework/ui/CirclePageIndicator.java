/*
 * Dot row for a ViewPager, with the current page's dot drawn in the fill color and the others in a
 * translucent gray. setViewPager records the current item and installs a page-change listener that
 * updates it and redraws. Measuring and drawing both read the page count from the pager's adapter
 * each time.
 */
package com.braretor.framework.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点指示器，当前页的圆点用fillColor绘制
 */
public class CirclePageIndicator extends View {

	private ViewPager viewPager;
	private int current;
	private float radius;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4dp radius: at density 2.0 the radius is 8px, dot spacing 24px and desired height 32px.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		fillPaint.setColor(0xFFFFFFFF);
		pagePaint.setColor(0x88AAAAAA);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		current = pager.getCurrentItem();
		// setOnPageChangeListener replaces any listener set earlier through the same method on
		// this pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				current = position;
				invalidate();
			}

			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		requestLayout();
		invalidate();
	}

	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}

	private int getCount() {
		// Zero when no pager or adapter is set, so nothing is drawn and the desired width is 0.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Desired width is count times three radii, e.g. 5 pages at radius 8 give 120px;
		// resolveSize then applies the parent's limit.
		setMeasuredDimension(resolveSize((int) (getCount() * radius * 3), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = radius * 3;
		// Centers the row: dot centers span step*(count-1), so width 200, 5 pages and step 24 put
		// the first center at (200-96)/2 = 52.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * step, y, radius, i == current ? fillPaint : pagePaint);
		}
	}
}
