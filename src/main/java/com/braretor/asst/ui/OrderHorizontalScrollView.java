/*
 * Horizontal strip that copies every adapter item into its first child, rebuilding that child's
 * contents on each initDatas call.
 */
package com.braretor.asst.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 订单发票横向列表：用适配器的每一项填充内部的LinearLayout。
 */
public class OrderHorizontalScrollView extends HorizontalScrollView {

    public OrderHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDatas(BaseAdapter adapter) {
        // The layout must supply a LinearLayout as child 0, or this cast fails.
        LinearLayout container = (LinearLayout) getChildAt(0);
        container.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build fresh views; the adapter is not observed
            // afterwards, so call initDatas again when its data changes.
            container.addView(adapter.getView(i, null, container));
        }
    }
}
