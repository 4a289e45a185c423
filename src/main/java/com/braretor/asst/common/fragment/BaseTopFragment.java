/*
 * Fragment base that inflates a shared top-bar layout and keeps references to its back button,
 * title, right-hand icon and right-hand text. onCreateView builds the bar with the back button
 * hidden and an empty title. Subclasses can call initUI again with their own view, which replaces
 * the stored references. setTopRightIcon must only be called after initUI has run, because it uses
 * those references.
 */
package com.braretor.asst.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.framework.base.fragment.BaseFragment;

/**
 * 带顶部视图的基类
 */
public class BaseTopFragment extends BaseFragment {
    private View view;
    private RelativeLayout top_bar;
    private RelativeLayout back;
    private RelativeLayout top_right_lay;
    private ImageView top_right_icon;
    private TextView top_title;
    private TextView top_right_text;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to
        // container itself.
        view = inflater.inflate(R.layout.common_top_layout, container, false);
        initUI(view, false, "");
        return view;
    }

    /**
     * Children are looked up inside the top_bar view, so the layout passed in must contain
     * R.id.top_bar with these ids under it. Otherwise a NullPointerException follows. A null
     * isShowBack would throw when it is unboxed.
     */
    public void initUI(View view, Boolean isShowBack, String title) {
        top_bar = (RelativeLayout) view.findViewById(R.id.top_bar);
        back = (RelativeLayout) top_bar.findViewById(R.id.back);
        top_right_lay = (RelativeLayout) top_bar.findViewById(R.id.top_right_lay);
        top_right_icon = (ImageView) top_bar.findViewById(R.id.top_right_icon);
        top_title = (TextView) top_bar.findViewById(R.id.top_title);
        top_right_text = (TextView) top_bar.findViewById(R.id.top_right_text);
        back.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        top_title.setText(title);
    }

    /**
     * An id of 0 or less keeps the drawable already set. The icon and its container are still
     * shown, and the listener is still attached.
     */
    public void setTopRightIcon(int id, View.OnClickListener onClickListener) {
        if (id > 0) {
            top_right_icon.setImageDrawable(getResources().getDrawable(id));
        }
        top_right_icon.setVisibility(View.VISIBLE);
        top_right_lay.setVisibility(View.VISIBLE);
        top_right_lay.setOnClickListener(onClickListener);
    }

    public String getStringById(int id) {
        return getString(id);
    }
}
