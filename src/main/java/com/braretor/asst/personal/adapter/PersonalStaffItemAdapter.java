/*
 * Adapter for the store's staff list, where each row shows a name, a mobile number and a delete
 * action. Tapping delete opens a confirmation dialog; confirming sends a delete request with the
 * logged-in user's mobile and the staff member's userId, and on success the entry is removed from
 * the shared list and the list redraws. The loading dialog inherited from BaseCommonAdapter is
 * shown while the request runs.
 */
package com.braretor.asst.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.adapter.BaseCommonAdapter;
import com.braretor.asst.common.model.SalesclerkEntity;
import com.braretor.asst.personal.activity.PersonalStaffActivity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.List;

/**
 * 店员列表：姓名、手机号，每行可确认后删除。
 */
public class PersonalStaffItemAdapter extends BaseCommonAdapter {

    /**
     * Used for dialogs, strings and the loading dialog, which need an activity; after a deletion
     * it is also checked for being a PersonalStaffActivity.
     */
    public Activity mActivity;
    /**
     * Used for the inflater and the request service.
     */
    private Context mContext;
    /**
     * The caller's list itself; deleteStaff removes entries from it, so the caller sees the
     * removal too.
     */
    private List<SalesclerkEntity> mDataInfos;
    private LayoutInflater inflater;

    public PersonalStaffItemAdapter(Activity activity, Context context, List<SalesclerkEntity> list) {
        this.mActivity = activity;
        this.mContext = context;
        this.mDataInfos = list;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDataInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so the click listener created below captures the item for this bind.
        final SalesclerkEntity mDataInfo = mDataInfos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_staff_item_layout, null);
            holder = new ViewHolder();
            holder.display_name = (TextView) convertView.findViewById(R.id.display_name);
            holder.mobile = (TextView) convertView.findViewById(R.id.mobile);
            holder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.display_name.setText(mDataInfo.getDisplayName());
        holder.mobile.setText(mDataInfo.getMobile());
        // The listener is replaced on every bind, so a recycled row deletes the item it currently
        // shows rather than an earlier one.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                builder.setMessage("确定删除店员" + mDataInfo.getDisplayName() + "吗？");
                builder.setNegativeButton(mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(mActivity.getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is started before the dialog is dismissed, and the dialog
                        // does not wait for the reply.
                        deleteStaff(mDataInfo);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        return convertView;
    }

    private void deleteStaff(final SalesclerkEntity staff) {
        // Without a logged-in user nothing is sent and no loading dialog appears.
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user == null) {
            return;
        }
        showLoading(mActivity);
        // Sends the logged-in user's mobile together with the staff member's userId.
        new PersonalService(mContext).deleteSalesclerk(user.getMobile(), staff.getUserId(), new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                hideLoading();
                ReturnData returnData = response.get();
                if (StringUtils.checkReturnData(returnData)) {
                    // Removed by object, and SalesclerkEntity does not override equals, so exactly
                    // the instance shown in the row is removed.
                    mDataInfos.remove(staff);
                    notifyDataSetChanged();
                    // showEmptyPic runs only when the host activity is PersonalStaffActivity;
                    // other hosts just see the shorter list.
                    if (mActivity instanceof PersonalStaffActivity) {
                        ((PersonalStaffActivity) mActivity).showEmptyPic();
                    }
                } else if (!StringUtils.isBlank(returnData.getMsg())) {
                    Tools.showMsg(returnData.getMsg(), mActivity);
                }
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                // A failed request only hides the loading dialog; no message is shown and the list
                // stays unchanged.
                hideLoading();
            }
        });
    }

    public static class ViewHolder {
        TextView display_name;
        TextView mobile;
        TextView delete;
    }
}
