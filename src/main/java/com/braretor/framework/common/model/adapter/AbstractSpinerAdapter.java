/*
 * Generic list adapter behind spinner-style popups. refreshData swaps in a list and the selected
 * index, then notifies observers; each row is a padded TextView built in code that shows the
 * item's string form and is marked selected when its position matches.
 */
package com.braretor.framework.common.model.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉弹框的列表适配器，每行一个TextView显示String.valueOf(item)
 */
public class AbstractSpinerAdapter<T> extends BaseAdapter {

	public static interface IOnItemSelectListener {
		/** @param pos 从0开始 */
		void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;

	public AbstractSpinerAdapter(Context context) {
		mContext = context;
	}

	public void refreshData(List<T> objects, int selIndex) {
		// The list is kept by reference, not copied; a null list shows zero rows through getCount.
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects == null ? 0 : mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// Rows are TextViews created below, so this cast holds as long as this adapter builds
		// every row.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// Converts 10dp to pixels: at density 2.0 the padding is 20px on each side.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
			tv.setPadding(pad, pad, pad, pad);
			tv.setTextSize(16);
		}
		tv.setText(String.valueOf(getItem(pos)));
		// A selIndex outside the list marks no row as selected.
		tv.setSelected(pos == mSelectItem);
		return tv;
	}
}
