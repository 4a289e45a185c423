/*
 * Vertical scroll picker three rows tall. setItems rebuilds a column of fixed-height TextViews
 * with a blank row before and after the items, so the chosen item can sit in the middle row.
 * selectedIndex counts rows including the leading blank, so item i is row i+1. User scrolling
 * updates the selection, recolors rows and notifies the listener, while the quiet flag keeps
 * programmatic scrolls from doing so. After a touch ends, a delayed task waits for scrolling to
 * stop and snaps to the selected row.
 */
package com.braretor.framework.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：一列TextView，上下各有一行空白，显示3行，中间一行为选中项。
 * setSeletion从0开始；getPostion和onSelected的序号从1开始（包含上方的空白行）。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int OFFSET = 1;
	private LinearLayout views;
	private List<String> items = new ArrayList<String>();
	private int itemHeight;
	/**
	 * Row index of the selected item in the column, one more than its item index.
	 */
	private int selectedIndex = OFFSET;
	private OnWheelViewListener onWheelViewListener;
	// 程序设置滚动位置时不触发选中
	private boolean quiet;

	/**
	 * Runs every 50ms until the scroll offset is unchanged between two runs, then snaps; lastY
	 * goes back to -1 so the next chain starts fresh.
	 */
	private Runnable scrollerTask = new Runnable() {
		private int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			smoothScrollTo(0, (selectedIndex - OFFSET) * itemHeight);
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40dp rows: at density 3.0 a row is 120px and the view 360px tall.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setItems(List<String> list) {
		items = list;
		views.removeAllViews();
		addRow("");
		for (String item : list) {
			addRow(item);
		}
		addRow("");
		// Every call to setItems selects the first item again.
		setSeletion(0);
	}

	private void addRow(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
	}

	/** @param position 从0开始 */
	public void setSeletion(int position) {
		// Scrolling to position*itemHeight leaves row position+1 in the middle, because the blank
		// top row fills the first slot.
		selectedIndex = position + OFFSET;
		refreshColors();
		// scrollTo can call onScrollChanged synchronously, so quiet is raised around it to keep
		// onSelected from firing.
		quiet = true;
		scrollTo(0, position * itemHeight);
		quiet = false;
	}

	/** 选中项序号，从1开始 */
	public int getPostion() {
		return selectedIndex;
	}

	public String getSeletedItem() {
		int i = selectedIndex - OFFSET;
		return i >= 0 && i < items.size() ? items.get(i) : "";
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to OFFSET*2+1 rows, three here, whatever the parent asks.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		quiet = true;
		super.onLayout(changed, l, t, r, b);
		// Re-applies the selected offset after layout, because a scroll made while the content has
		// no height yet is clamped to 0.
		scrollTo(0, (selectedIndex - OFFSET) * itemHeight);
		quiet = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (quiet) {
			return;
		}
		// Maps the offset to the nearest row: itemHeight 120 and t 190 give (190+60)/120 = 2,
		// clamped to 0..size-1, so item 2 and row 3.
		int index = Math.min(Math.max(0, (t + itemHeight / 2) / itemHeight), Math.max(0, items.size() - 1)) + OFFSET;
		if (index != selectedIndex) {
			selectedIndex = index;
			refreshColors();
			// With an empty list the clamp still yields row 1, and this size check keeps items.get
			// from running.
			if (onWheelViewListener != null && index - OFFSET < items.size()) {
				onWheelViewListener.onSelected(selectedIndex, items.get(index - OFFSET));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only a finger lift starts the snap; the pending task is removed first so one polling
		// chain runs.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(scrollerTask);
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	private void refreshColors() {
		// Colors the selected row with the accent color and every other row gray, blank rows
		// included.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.GRAY);
		}
	}
}
