/*
 * Gives list adapters one reusable loading dialog that they show before a request and hide when it
 * ends.
 */
package com.braretor.asst.common.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.widget.BaseAdapter;

import com.braretor.asst.R;
import com.braretor.framework.util.Tools;

/**
 * 列表适配器基类，提供与BaseActivity相同的加载框。
 */
public abstract class BaseCommonAdapter extends BaseAdapter {

    private Dialog dialog;

    /**
     * The dialog is created on the first call with that activity and reused afterwards; show is
     * skipped when the activity passed in is already finishing.
     */
    public void showLoading(Activity activity) {
        if (dialog == null) {
            dialog = Tools.createLoadingDialog(activity, activity.getString(R.string.show_loading));
        }
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing if showLoading has never run.
     */
    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
