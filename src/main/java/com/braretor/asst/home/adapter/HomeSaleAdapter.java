/*
 * Binds promotion entities to rows that show a title, a medicine name, a start~end date range and
 * a thumbnail. getView reuses recycled rows through a ViewHolder stored in the view's tag and
 * refills every field on each call. setItemClick stores a position and redraws the list, and
 * getData returns the entity bound last.
 */
package com.braretor.asst.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.PromotionListEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.framework.util.DateUtils;
import com.braretor.framework.util.ImageUtils;

import java.util.Date;
import java.util.List;

public class HomeSaleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int lastItem=-1;

    private List<PromotionListEntity> mSaleInfos;
    private Context mContext;

    public HomeSaleAdapter(Context a_context, List<PromotionListEntity> saleInfos) {
        super();
        this.mContext = a_context;
        this.mSaleInfos = saleInfos;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mSaleInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mSaleInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Overwritten on every getView call, so it holds the entity of the row drawn most recently.
     */
    private PromotionListEntity mSaleInfo;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        mSaleInfo = mSaleInfos.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.main_sale_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.position = position;
            viewHolder.sale_title = (TextView) convertView.findViewById(R.id.sale_title);
            viewHolder.med_name = (TextView) convertView.findViewById(R.id.med_name);
            viewHolder.sale_time = (TextView) convertView.findViewById(R.id.sale_time);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
            // The holder is saved in the tag so later binds of this view skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.sale_title.setText(mSaleInfo.getTitle());
        viewHolder.med_name.setText(mSaleInfo.getMedName());
        // The start and end values are each wrapped in a Date, formatted by DateUtils, and joined
        // with "~", giving text of the form "<start>~<end>".
        viewHolder.sale_time.setText(DateUtils.getDateString(new Date(mSaleInfo.getStartDate())) + "~" + DateUtils.getDateString(new Date(mSaleInfo.getEndDate())));

        SimpleImageAsstExt imgExt = mSaleInfo.getImageAsstExt();
        // Stays empty when the entity has no image extension, so displayImage then gets an empty
        // URL together with the index_gallery_01 drawable.
        String photoUrl = "";
        if (imgExt != null) {
            photoUrl = imgExt.getThumbnailUrl();
        }
        // Called on every bind so that a recycled ImageView gets this row's image instead of
        // keeping the previous row's.
        ImageUtils.displayImage(mContext, viewHolder.img, photoUrl, R.drawable.index_gallery_01);



        return convertView;
    }

    /**
     * Stores the position in lastItem and calls notifyDataSetChanged, which makes the list rebind
     * its visible rows.
     */
    public void setItemClick(int position){
        lastItem=position;
        notifyDataSetChanged();
    }


    public static class ViewHolder {
        public  int position;
        TextView sale_title;
        TextView med_name;
        TextView sale_time;
        ImageView img;
    }


    /**
     * Returns the entity from the latest getView call, which follows drawing order rather than any
     * click.
     */
    public PromotionListEntity getData(){
        return mSaleInfo;
    }
}
