/*
 * Shared base for fragments: a context that falls back to the application context before attach,
 * short toasts, one lazily created loading dialog reused by showLoading and hideLoading, and null
 * filtering of strings through StringUtils.
 */
package com.braretor.framework.base.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.widget.Toast;

import com.braretor.asst.R;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;

/**
 * 所有Fragment的公共类
 */
public class BaseFragment extends Fragment {

	private Dialog dialog;

	/**
	 * 未attach时（构造函数、字段初始化中）返回应用Context
	 */
	@Override
	public Context getContext() {
		return getActivity() != null ? getActivity() : GlobalEnvironment.getAppContext();
	}

	public void tips(String message) {
		// The application context is used so the toast holds no reference to the activity.
		Toast.makeText(getContext().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}

	public void showLoading() {
		// Skips when detached or finishing, since a dialog cannot be shown on a window that is
		// gone.
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		// Created once and reused; hideLoading only dismisses it.
		if (dialog == null) {
			dialog = Tools.createLoadingDialog(getActivity(), getContext().getString(R.string.show_loading));
		}
		dialog.show();
	}

	public void hideLoading() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	public String nullFilterValue(String value) {
		return StringUtils.getString(value);
	}
}
