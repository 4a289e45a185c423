package com.braretor.framework.ui.graphics;

import android.graphics.Bitmap;

/**
 * Extension to the Drawable API that allows to retrieve the bitmap associated to a drawable.
 */

public interface IBitmapDrawable {

	/**
	 * Returns the bitmap associated with this drawable.
	 * @return The bitmap.
	 */
	public abstract Bitmap getBitmap();
}
