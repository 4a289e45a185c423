// Small replacement of the Android-PullToRefresh library, written for this project: a pull down at the top of the view calls onRefresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;
    /** Where the current pull started, or -1 when no pull is being tracked. */
    private float mPullStartY = -1;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the content is scrolled to its top, so a downward pull means refresh. */
    protected abstract boolean isReadyForPull();

    protected abstract void onRefreshingChanged(boolean refreshing);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Starts a refresh, as a pull does. */
    public void setRefreshing() {
        onRefreshingChanged(true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        onRefreshingChanged(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY >= 0) {
                    if (!isReadyForPull()) {
                        mPullStartY = ev.getY();
                    } else if (ev.getY() - mPullStartY > 60 * getResources().getDisplayMetrics().density) {
                        // One refresh per gesture.
                        mPullStartY = -1;
                        setRefreshing();
                    }
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
