/*
 * Adapter for the point history list: each row shows a record's description, its creation time
 * formatted by DateUtils, and the points with a sign and color taken from isDeposit. Rows are
 * recycled through a ViewHolder stored in the view's tag, so every field is rewritten on each
 * bind.
 */
package com.braretor.asst.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.BasUserPointEntity;
import com.braretor.framework.util.DateUtils;

import java.util.List;

/**
 * 积分明细：说明、时间，收入记为"+"（蓝），支出记为"-"（橙）。
 */
public class PersonalScoreItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept as is, not copied; the owner must call notifyDataSetChanged after changing it.
     */
    private List<BasUserPointEntity> mDataInfos;
    private LayoutInflater inflater;

    public PersonalScoreItemAdapter(Context context, List<BasUserPointEntity> dataInfoList) {
        mContext = context;
        mDataInfos = dataInfoList;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount() {
        return mDataInfos.size();
    }

    public Object getItem(int position) {
        return mDataInfos.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BasUserPointEntity mDataInfo = mDataInfos.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.personal_score_item_layout, null);
            holder = new ViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.point = (TextView) convertView.findViewById(R.id.point);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the exact string "1" counts as income; "0", null or any other value shows as spent.
        // For example point "20" with isDeposit "1" gives "+20" in blue, and with "0" gives "-20"
        // in orange.
        Boolean isIn = "1".equals(mDataInfo.getIsDeposit());
        holder.content.setText(mDataInfo.getDescription());
        holder.time.setText(DateUtils.getDateTimeString(mDataInfo.getCreateTime()));
        holder.point.setText((isIn ? "+" : "-") + mDataInfo.getPoint());
        // Set on every bind because a recycled view may still hold the other color.
        holder.point.setTextColor(mContext.getResources().getColor(isIn ? R.color.blue : R.color.color_orange));
        return convertView;
    }

    public static class ViewHolder {
        TextView content;
        TextView time;
        TextView point;
    }
}
