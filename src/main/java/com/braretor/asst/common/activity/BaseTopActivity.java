/*
 * Base activity that installs the shared top bar layout and offers helpers for its title, back
 * button and right-side text or icon. initUI is the only place the bar's views are looked up, and
 * only setTopBar calls it. So setTopBar must run before setTopRightText or setTopRightIcon, which
 * use those fields.
 */
package com.braretor.asst.common.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.framework.base.activity.BaseActivity;

public class BaseTopActivity extends BaseActivity {
	private RelativeLayout top_bar;
	public RelativeLayout back;
	private RelativeLayout top_right_lay;
	private ImageView top_right_icon;
	public TextView top_title;
	public TextView top_right_text;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_top_layout);
	}
	
	private void initUI(){
		top_bar = (RelativeLayout)findViewById(R.id.top_bar);
		back = (RelativeLayout) top_bar.findViewById(R.id.back);
		top_right_lay = (RelativeLayout) top_bar.findViewById(R.id.top_right_lay);
		top_right_icon = (ImageView)top_bar.findViewById(R.id.top_right_icon);
		top_title = (TextView)top_bar.findViewById(R.id.top_title);
		top_right_text = (TextView)top_bar.findViewById(R.id.top_right_text);
		
	}
	
	/**
	 * Repeats the view lookups on every call before setting the title and the back button's
	 * visibility.
	 */
	public void setTopBar(String title,Boolean isShowBack){
		initUI();
		top_title.setText(title);
		back.setVisibility(isShowBack?View.VISIBLE:View.GONE);
	}
	
	/**
	 * The listener goes on the right-side container, so the whole area responds, not only the
	 * text.
	 */
	public void setTopRightText(String title,View.OnClickListener event){
		top_right_text.setText(title);
		top_right_text.setVisibility(View.VISIBLE);
		top_right_lay.setVisibility(View.VISIBLE);
		top_right_lay.setOnClickListener(event);
	}
	
	public void setTopRightIcon(int drawable_id,View.OnClickListener event){
		// An id of zero or less skips the background change, but the icon is still shown and the
		// listener is still set on the right area.
		if (drawable_id > 0){
			Drawable drawable  =getResources().getDrawable(drawable_id);
			top_right_icon.setBackground(drawable);
		}
		top_right_icon.setVisibility(View.VISIBLE);
		top_right_lay.setVisibility(View.VISIBLE);
		top_right_lay.setOnClickListener(event);
	}
	
	 public void hideBottomBar(){
		// Hide the navigation bar.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
