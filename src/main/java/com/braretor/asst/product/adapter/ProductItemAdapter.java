/*
 * Binds a list of promotion commodities to rows that each show one product image, reusing row
 * views through a ViewHolder kept in the view tag. It is abstract, so a subclass supplies any
 * further behaviour. getView also records the item it last bound, which getData returns.
 */
package com.braretor.asst.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braretor.asst.R;
import com.braretor.asst.common.model.BasPromotionCommodity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.framework.ui.ResizableImageView;
import com.braretor.framework.util.ImageUtils;

import java.util.List;

public abstract class ProductItemAdapter extends BaseAdapter {

	private Context mContext;
	private List<BasPromotionCommodity> mDataInfos;
	/**
	 * Holds the item bound by the most recent getView call, not a selected one.
	 */
	private BasPromotionCommodity mDataInfo;
	// 这个渲染器是listview中item的布局管理器
	private LayoutInflater inflater;
	/**
	 * Stays -1 until setItemClick is called.
	 */
	private int lastItem = -1;


	public ProductItemAdapter(Context context, List<BasPromotionCommodity> dataInfoList) {
		mContext = context;
		mDataInfos = dataInfoList;
		inflater = LayoutInflater.from(mContext);
	}

	// 得到item的总数
	public int getCount() {
		return mDataInfos.size();
	}

	// 得到Item代表的对象
	public Object getItem(int position) {
		return mDataInfos.get(position);
	}

	// 得到Item的id
	public long getItemId(int position) {
		// The id is the position itself, so ids are not stable if the list changes.
		return position;
	}

	// 得到Item的View视图
	public View getView(int position, View convertView, ViewGroup parent) {
		mDataInfo = mDataInfos.get(position);

		ViewHolder holder;
        if (convertView == null){
        	convertView = inflater.inflate(R.layout.product_item_layout, null);
        	
        	holder = new ViewHolder();
        	// This is set only when the row is first inflated, so a recycled view keeps the
        	// position it was created for.
        	holder.position = position;
        	holder.img = (ResizableImageView) convertView.findViewById(R.id.img);
        	

        	convertView.setTag(holder);
        }else {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        SimpleImageAsstExt image = mDataInfo.getImage();
        // A missing image passes an empty URL, together with the home_banner1 drawable.
        String imageUrl = image != null ? image.getImageUrl() : "";
        ImageUtils.displayImageForProduct(mContext, holder.img, imageUrl, R.drawable.home_banner1);

		return convertView;
	}


	public void setItemClick(int position) {
		lastItem = position;
		// Storing the position and calling notifyDataSetChanged makes the list call getView again
		// for its visible rows.
		notifyDataSetChanged();
	}


	public static class ViewHolder {
		public int position;
		private ResizableImageView img;
	}

	public BasPromotionCommodity getData() {
		return mDataInfo;
	}

}
