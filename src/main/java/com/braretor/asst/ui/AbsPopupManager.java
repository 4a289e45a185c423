/*
 * Base for full-screen popup windows. inflate finds the topmost view above an anchor, creates or
 * reuses a PopupWindow that fills the screen with an inflated layout as its content, then calls
 * onWindowPrepareFinished so subclasses can set up that content. showPopup shows the window at
 * that root view's origin and can animate the child with id main. inflate must run before
 * showPopup, findViewById or getAttachView, which use the anchor and content view it sets.
 */
package com.braretor.asst.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.braretor.asst.R;
import com.braretor.framework.base.GlobalEnvironment;

public abstract class AbsPopupManager {

	protected PopupWindow window;
	private View attachView;

	 // anchor popupwindow to the root of this view hierarchy.
	private View anchor;

	/**
	 * 最冲的可点击背景取消界面
	 * */
	private boolean outSideHide = false;

	/**
	 * When true, a tap that reaches the content's root view, not consumed by a child, dismisses
	 * the window.
	 */
	public void setOutSideHide(boolean isHide) {
		this.outSideHide = isHide;
	}
	
	/**
	 * 重写后可以对popupwindow的实例childview完成一系列的加工处理
	 * @param container
	 *            the view just inflated as the content of the window
	 */
	public void onWindowPrepareFinished(View container){
		
	}

	/**
	 * Walks up while the next parent is a View. Example: button → LinearLayout → FrameLayout →
	 * non-View root returns the FrameLayout; if the anchor's parent is itself not a View, the
	 * anchor is returned. The anchor must have a parent, or parent.getParent() throws
	 * NullPointerException.
	 */
	protected View getRootAnchor(View anchor) {
		View rootAnchor = null;
		ViewParent parent = anchor.getParent();
		while (true) {
			ViewParent grandFather = parent.getParent();
			if (grandFather != null && grandFather instanceof View) {
				parent = grandFather;
			} else {
				if (parent instanceof View) {
					rootAnchor = (View) parent;
				} else {
					rootAnchor = anchor;
				}
				break;
			}

		}
		return rootAnchor;
	}

	/**
	 * Application context from GlobalEnvironment, used here for inflation and string lookup.
	 */
	public Context getContext() {
		return GlobalEnvironment.getAppContext();
	}

	public String getString(int id){ return getContext().getString(id); }
	public Context getApplicationContext() {
		return GlobalEnvironment.getAppContext();
	}

	public boolean isShowing() {
		return this.window != null && this.window.isShowing();
	}
	
	public void closeWindow() {
		if (window != null) {
			window.dismiss();
		}
	}

	/**
	 * A reused PopupWindow gets a freshly inflated content view on each call, so views found
	 * before this call no longer belong to the window.
	 */
	public void inflate(View anchor, int resource) {
		this.anchor = getRootAnchor(anchor);

		if (window == null) {
			window = new PopupWindow();
		}

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		this.attachView = inflater.inflate(resource, null);
		this.window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.window.setFocusable(true);
		this.window.setTouchable(true);
		
		/**
		 * Resize the popup content when the soft input is shown
		 */
		this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.window.setContentView(attachView);
		this.window.setBackgroundDrawable(new BitmapDrawable());

		this.attachView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (outSideHide) {
					closeWindow();
				}
			}
		});


		onWindowPrepareFinished(attachView);
	}

	public View findViewById(int id) {
		return this.attachView.findViewById(id);
	}

	public View getAttachView() {
		return this.attachView;
	}

	public void showPopup() {
		this.showPopup(null);
	}

	/**
	 * Does nothing until inflate has set the anchor and window; the animation runs only if the
	 * content has a view with id main.
	 */
	public void showPopup(Animation animation) {
		
		if (anchor != null && this.window != null) {
			window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
			if (animation != null) {
				View target = this.attachView.findViewById(R.id.main);
				if (target != null) {
					target.startAnimation(animation);
				}
			}
		}
	}
}
