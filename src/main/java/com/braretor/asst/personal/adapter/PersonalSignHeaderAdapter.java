/*
 * Feeds a list widget one text cell per DayInfo, inflating personal_sign_header_layout and showing
 * each item's day string. Cells are reused through a ViewHolder kept in the view's tag, so the
 * layout lookup happens only once per inflated view. setItemClick records a chosen position and
 * asks the widget to redraw, and getData then returns the DayInfo at that position, or null until
 * a position has been chosen.
 */
package com.braretor.asst.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.framework.common.model.DayInfo;

import java.util.List;

public class PersonalSignHeaderAdapter extends BaseAdapter
{
    private Context mContext;

    private List<DayInfo> mDayInfos;

    private DayInfo mDayInfo;

    /**
     * Position last given to setItemClick; -1 means nothing has been chosen yet, and getData
     * reports that as null.
     */
    private int lastItem = -1;
    private LayoutInflater inflater;

    public PersonalSignHeaderAdapter(Context context, List<DayInfo> dayInfos)
    {
        mContext = context;
        mDayInfos = dayInfos;
        inflater = LayoutInflater.from(mContext);
    }

    public int getCount()
    {
        return mDayInfos.size();
    }

    public Object getItem(int position)
    {
        return mDayInfos.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;

        // Overwritten on every bind; getData returns the item chosen through setItemClick instead.
        mDayInfo = mDayInfos.get(position);

        if (convertView == null)
        {
            // Inflated with no parent, so layout parameters on the layout's root element are not
            // applied against the list.
            convertView = inflater.inflate(R.layout.personal_sign_header_layout, null);
            viewHolder = new ViewHolder();
            // Recorded only when the view is first created; a recycled view keeps the position it
            // was inflated for.
            viewHolder.position = position;
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            convertView.setTag(viewHolder);
        }
        else
        {
            // A recycled view already carries its holder, so only the text needs rebinding below.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.day.setText(mDayInfo.getDay());
        return convertView;
    }

    /**
     * 缓存list
     */
    public static class ViewHolder
    {
        public int position;

        TextView day;
    }

    public void setItemClick(int position)
    {
        lastItem = position;
        notifyDataSetChanged();
    }

    public DayInfo getData()
    {
        // Any value of zero or more is used directly as a list index, e.g. after setItemClick(3)
        // this returns the fourth DayInfo.
        return lastItem < 0 ? null : mDayInfos.get(lastItem);
    }

}
