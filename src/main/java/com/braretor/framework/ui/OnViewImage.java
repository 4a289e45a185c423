/*
 * Click listener that, when the clicked view's tag is a String, inflates a popup layout for that
 * view, loads the tagged image into its zoomable view and shows the popup.
 */
package com.braretor.framework.ui;

import android.view.View;

import com.braretor.asst.R;
import com.braretor.asst.ui.AbsPopupManager;
import com.braretor.framework.util.ImageUtils;

/**
 * 点击图片后全屏查看大图，图片地址取自被点击视图的tag
 */
public class OnViewImage extends AbsPopupManager implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Views whose tag is null or not a String are ignored.
		if (!(v.getTag() instanceof String)) {
			return;
		}
		inflate(v, R.layout.view_image_layout);
		ZoomImageView zoomView = (ZoomImageView) findViewById(R.id.img);
		ImageUtils.displayImageZoom(getContext(), zoomView, (String) v.getTag(), R.drawable.ic_launcher);
		showPopup();
	}
}
