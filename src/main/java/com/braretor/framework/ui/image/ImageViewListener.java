/*
 * Callback interface whose one method, onClick, receives the MotionEvent of a click.
 */
package com.braretor.framework.ui.image;

import android.view.MotionEvent;

public interface ImageViewListener {

	void onClick(MotionEvent e);

}
