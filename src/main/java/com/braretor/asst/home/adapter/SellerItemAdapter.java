/*
 * Lists distributors by name and highlights one chosen row. The host calls setItemClick with a
 * position, which stores it and asks the list to redraw, and getView then colors each row by
 * comparing its position to that stored value. The list passed in is kept as is, not copied, so
 * changes to it show after notifyDataSetChanged.
 */
package com.braretor.asst.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.SellerMedAreaEntity;

import java.util.List;

/**
 * Lists distributors by name; the row at lastItem is drawn blue, all others deep gray.
 */
public class SellerItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted, because no position is negative.
     */
    private int lastItem = -1;

    /**
     * Must not be null, since getCount calls size() on it.
     */
    private List<SellerMedAreaEntity> mSellers;
    private Context mContext;

    public SellerItemAdapter(Context a_context, List<SellerMedAreaEntity> sellers) {
        super();
        this.mContext = a_context;
        this.mSellers = sellers;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mSellers.size();
    }

    @Override
    public Object getItem(int position) {
        return mSellers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Rows are inflated without a parent, so layout params on the row layout's root are
            // not applied.
            convertView = inflater.inflate(R.layout.seller_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(mSellers.get(position).getSellerOrgName());
        // The color is set on every bind, not just for the highlighted row, because a recycled row
        // may still carry the blue from an earlier position.
        viewHolder.name.setTextColor(mContext.getResources().getColor(lastItem == position ? R.color.blue : R.color.deep_gray));
        return convertView;
    }

    /**
     * Any position outside the list, such as -1, clears the highlight since no row matches it.
     */
    public void setItemClick(int position) {
        lastItem = position;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView name;
    }
}
