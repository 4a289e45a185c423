/*
 * Binds the framework's spinner adapter to String items and adds only a constructor.
 */
package com.braretor.asst.common.adapter;

import android.content.Context;

import com.braretor.framework.common.model.adapter.AbstractSpinerAdapter;

public class NormalSpinerAdapter extends
		AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}
	
}
