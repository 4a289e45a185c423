/*
 * Binds a list of sales report entities to list rows, reusing inflated rows through a view holder
 * kept as each row's tag. Each row shows the medicine name, spec, amount, last stock, a start~end
 * date range and a thumbnail. Tapping a row opens the product detail screen with that item's medId
 * and medName as extras. The list given to the constructor is kept by reference, so when a caller
 * changes it and calls notifyDataSetChanged the rows follow.
 */
package com.braretor.asst.sales.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.model.SalesReportEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.product.activity.ProductDetailActivity;
import com.braretor.framework.util.ImageUtils;

import java.util.List;

/**
 * 销售数据项
 */
public class SalesHistoryItemAdapter extends BaseAdapter {

	private int			lastItem					= -1;				// 展开最新打开的cell

	public Activity mActivity;
	private Context mContext;

	private LayoutInflater		inflater;
	private List<SalesReportEntity> mDataInfos;// 数据
	private SalesReportEntity mDataInfo;

	public SalesHistoryItemAdapter(Activity act, Context context,
								   List<SalesReportEntity> dataInfos) {
		mActivity = act;
		mContext = context;
		mDataInfos = dataInfos;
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

	/**
	 * Child views are looked up only when a new row is inflated; a recycled row gets its holder
	 * from the tag. Every text and the image are set again on each call, so a reused row never
	 * keeps values from the position it showed before.
	 */
	public View getView(final int position,  View convertView, ViewGroup parent) {

		mDataInfo = mDataInfos.get(position);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.sales_history_list_item_layout, null);
			holder = new ViewHolder();
			holder.position = position;
			holder.item_lay = (LinearLayout) convertView
					.findViewById(R.id.item_lay);
			holder.med_name = (TextView) convertView
					.findViewById(R.id.med_name);
			holder.spec = (TextView) convertView.findViewById(R.id.spec);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.stock = (TextView) convertView.findViewById(R.id.stock);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.img = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.med_name.setText(mDataInfo.getMedName());
		holder.spec.setText(mDataInfo.getSpec());
		holder.amount.setText(""+mDataInfo.getAmount());
		holder.stock.setText("" + mDataInfo.getLastStock());
		holder.time.setText(mDataInfo.getStartDate()+"~"+mDataInfo.getEndDate());

		// The path stays empty when the entity has no image; the drawable argument is handed to
		// ImageUtils along with it.
		String imgPath = "";
		final SimpleImageAsstExt image = mDataInfo.getImage();
		if (image != null) imgPath = image.getThumbnailUrl();
		ImageUtils.displayImage(mContext, holder.img, imgPath,R.drawable.index_gallery_01);

		// The listener is replaced on every bind and reads the entity by the captured position
		// when clicked, so a recycled row opens the item it currently shows.
		holder.item_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ProductDetailActivity.class);
				intent.putExtra("medId",getData(position).getMedId());
				intent.putExtra("medName",getData(position).getMedName());
				mActivity.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Stores the position and calls notifyDataSetChanged, which makes the list bind its visible
	 * rows again through getView.
	 */
	public void setItemClick(int position) {
		lastItem = position;
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views of one row so later binds skip findViewById.
	 */
	public static class ViewHolder {               //用来帮助我们缓存控件
		public int position;
		LinearLayout item_lay;
		TextView med_name;
		TextView spec;
		TextView amount;
		TextView stock;
		TextView time;
		ImageView img;
	}

	/**
	 * Typed form of getItem; a position outside the list throws IndexOutOfBoundsException.
	 */
	public SalesReportEntity getData(int position) {
		return mDataInfos.get(position);
	}
}
