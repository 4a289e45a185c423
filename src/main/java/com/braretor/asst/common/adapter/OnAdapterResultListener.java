/*
 * Callback taking the same three arguments as an activity result.
 */
package com.braretor.asst.common.adapter;

import android.content.Intent;

public interface OnAdapterResultListener {
	void onAdapterActivityResult(int requestCode, int resultCode, Intent data);
}
