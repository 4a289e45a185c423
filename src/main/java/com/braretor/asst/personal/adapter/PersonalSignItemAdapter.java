/*
 * Renders a grid of DayInfo cells from personal_sign_item_layout, reusing views through a
 * ViewHolder kept in the view tag. Each bind styles the cell from the item's flags: header cells
 * get the somber colour at size 14, other cells get size 16 in deep_gray for the current month or
 * line_gray otherwise. Signed days get the signed drawable as their background and all other cells
 * get white. setItemClick stores a position and redraws, while getData hands back the item bound
 * most recently.
 */
package com.braretor.asst.personal.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.framework.common.model.DayInfo;

import java.util.List;

public class PersonalSignItemAdapter extends BaseAdapter
{
    private Context mContext;

    private List<DayInfo> mDayInfos;

    private DayInfo mDayInfo;

    /**
     * Written by setItemClick; this class does not read it.
     */
    private int lastItem = -1;
    private LayoutInflater inflater;

    public PersonalSignItemAdapter(Context context, List<DayInfo> dayInfos)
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

        // Kept in a field as well as used for this bind, so getData returns the item bound most
        // recently rather than the one chosen through setItemClick.
        mDayInfo = mDayInfos.get(position);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.personal_sign_item_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.day = (TextView) convertView.findViewById(R.id.day);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Colours and drawables are looked up through the application context's resources.
        Resources resource = mContext.getApplicationContext().getResources();

        viewHolder.day.setText(mDayInfo.getDay());

        // 标题
        if (mDayInfo.getHeader())
        {
            viewHolder.day.setTextColor(resource.getColor(R.color.somber));
            // setTextSize with a bare number uses scaled pixels, so 14 here and 16 below are sp
            // values.
            viewHolder.day.setTextSize(14);
        }
        else
        {

            // 判断是当前月
            if (mDayInfo.getCurrentMonth())
            {
                viewHolder.day.setTextColor(resource.getColor(R.color.deep_gray));
                viewHolder.day.setTextSize(16);
            }
            else
            {
                viewHolder.day.setTextColor(resource.getColor(R.color.line_gray));
                viewHolder.day.setTextSize(16);
            }
        }

        // 背景色
        if (mDayInfo.getSigned())
        {
            viewHolder.day.setBackground(resource.getDrawable(R.drawable.signed));
        }
        else
        {
            // A colour resource loaded through getDrawable comes back as a plain colour drawable,
            // giving the cell a solid white background.
            viewHolder.day.setBackground(resource.getDrawable(R.color.white));
        }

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
        // Stores the position, then asks the widget to rebind every visible cell.
        lastItem = position;
        notifyDataSetChanged();
    }

    public DayInfo getData()
    {
        // Null before the first bind; afterwards the DayInfo of the last position that getView
        // handled.
        return mDayInfo;
    }

}
