/*
 * Shows purchase orders as rows with order number, time, total amount, points, the first detail's
 * name and spec, a promotion thumbnail and a horizontal strip of invoice thumbnails. Each bind
 * copies the order's invoices, adds an upload slot when there is room, and gives the copy to a new
 * InvoiceAdapter shown by the row's OrderHorizontalScrollView. Tapping the order area opens
 * SaleActivity with the order's promotion id. The isFromTab flag is not used here and is only
 * forwarded to each InvoiceAdapter.
 */
package com.braretor.asst.order.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.adapter.BaseCommonAdapter;
import com.braretor.asst.common.model.InvoiceEntity;
import com.braretor.asst.common.model.PurchaseDtlEntity;
import com.braretor.asst.common.model.PurchaseListEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.home.activity.SaleActivity;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.ui.OrderHorizontalScrollView;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderItemAdapter extends BaseCommonAdapter {
    private LayoutInflater inflater;
    private List<PurchaseListEntity> mDataInfos;
    private PurchaseListEntity mDataInfo;
    /**
     * Replaced on every bind, so it only refers to the InvoiceAdapter of the row bound most
     * recently.
     */
    private InvoiceAdapter mAdapter;
    /**
     * Set by setItemClick, which then redraws every row.
     */
    private int lastItem = -1;
    public Activity mActivity;
    private Context mContext;
    private Boolean isFromTab = false;

    public OrderItemAdapter(Activity activity, Context context,
            List<PurchaseListEntity> list,Boolean isFromTab) {
        this.mActivity=activity;
        this.mContext = context;
        this.mDataInfos = list;
        this.isFromTab = isFromTab;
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
        // mDataInfo holds only the entry of the current bind; the click listener reads the entry
        // again by position.
        mDataInfo = mDataInfos.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_item_layout,
                    null);
            holder = new ViewHolder();
            holder.position = position;
            holder.invoice_title = (TextView) convertView
                    .findViewById(R.id.invoice_title);
            holder.order_no = (TextView) convertView
                    .findViewById(R.id.order_no);
            holder.order_time = (TextView) convertView
                    .findViewById(R.id.order_time);
            holder.med_name = (TextView) convertView
                    .findViewById(R.id.med_name);
            holder.spec = (TextView) convertView
                    .findViewById(R.id.spec);
            holder.amount = (TextView) convertView
                    .findViewById(R.id.amount);
            holder.point = (TextView) convertView
                    .findViewById(R.id.point);
            holder.img = (ImageView)convertView
                    .findViewById(R.id.img);
            holder.order_lay = (LinearLayout)convertView
                    .findViewById(R.id.order_lay);
            holder.point_lay = (LinearLayout)convertView
                    .findViewById(R.id.point_lay);
            holder.mHorizontalScrollView = (OrderHorizontalScrollView) convertView
                    .findViewById(R.id.id_horizontalScrollView);
            holder.img_container = (LinearLayout) convertView
                    .findViewById(R.id.img_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.order_no.setText(mDataInfo.getOrderNo());
        holder.order_time.setText(mDataInfo.getOrderTime());
        
        holder.amount.setText(StringUtils.getString(mDataInfo.getTotalAmount()));
        holder.point.setText(StringUtils.getString(mDataInfo.getTotalPoint()));
        // The points row is shown only for a non-null total above zero: a total of 0 hides it, and
        // 1.5 shows it.
        if (mDataInfo.getTotalPoint() != null
				&& mDataInfo.getTotalPoint().compareTo(new BigDecimal(0)) > 0)
        	holder.point_lay.setVisibility(View.VISIBLE);
        else
        	holder.point_lay.setVisibility(View.GONE);
        
        List<PurchaseDtlEntity> purchaseDtls = mDataInfo.getPurchaseDtls();
        // Only the first detail line is shown. A null or empty list clears both texts so a
        // recycled row does not keep the previous order's values.
        if (purchaseDtls!= null && purchaseDtls.size()>0)
        {
        	PurchaseDtlEntity purchaseDtlEntity = purchaseDtls.get(0);
            holder.med_name.setText(purchaseDtlEntity.getMedName());
            holder.spec.setText(purchaseDtlEntity.getSpec());
        } else {
            holder.med_name.setText("");
            holder.spec.setText("");
        }
        
        String imgPath = "";
        SimpleImageAsstExt promotionImage = mDataInfo.getPromotionImage();
        // With no promotion image the path stays empty, so only the placeholder is displayed.
        if (promotionImage!= null)
        	imgPath = promotionImage.getThumbnailUrl();
        ImageUtils.displayImage(mContext, holder.img, imgPath, R.drawable.index_gallery_01);
        holder.order_lay.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
            	Intent intent = new Intent(mActivity, SaleActivity.class);
				// The order is looked up by position at tap time rather than taken from mDataInfo,
				// which later binds overwrite.
				intent.putExtra("promotionId", getData(position).getPromotionId());
				mActivity.startActivity(intent);
            }
        });
        loadData(holder, position);
        return convertView;
    }
    /**
     * Shared by all binds: getView assigns it before use, and loadData receives it as a parameter.
     */
    ViewHolder holder;

    public void setItemClick(int position) {
        lastItem = position;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        TextView invoice_title;
        TextView order_no;
        TextView order_time;
        TextView med_name;
        TextView spec;
        TextView amount;
        TextView point;
        ImageView img;
        LinearLayout img_container;
        LinearLayout order_lay;
        LinearLayout point_lay;
        OrderHorizontalScrollView mHorizontalScrollView;
        public int position;
    }

    public PurchaseListEntity getData(int position) {
        return mDataInfos.get(position);
    }

    private void loadData(final ViewHolder holder, int position) {
        // Reads the entry again by position instead of using mDataInfo.
        PurchaseListEntity data = mDataInfos.get(position);
        List<InvoiceEntity> invoices = data.getInvoices();
        // A new list either way, never stored back on the order, so the upload slot appended below
        // stays out of the order's own invoices and a later bind counts only those.
        if(invoices == null){
            invoices = new ArrayList<InvoiceEntity>();
        } else {
            invoices = new ArrayList<InvoiceEntity>(invoices);
        }
        
        // Counts only the order's own invoices, because the upload slot is added later. Zero
        // invoices show the limit label; any other count shows the plain label.
        holder.invoice_title.setText(invoices.size() == 0?mContext.getResources().getString(R.string.order_label_invoice_limit):mContext.getResources().getString(R.string.order_label_invoice));
        
        // The order's id becomes the orderId that InvoiceAdapter uses for uploads and refresh
        // broadcasts.
        renderInvoiceAdapter(holder, position, invoices, data.getId());
    }

    /**
     * Appends an upload placeholder when fewer than 5 invoices exist and none is empty yet.
     */
    private void renderInvoiceAdapter(final ViewHolder holder, int position,
            List<InvoiceEntity> invoices, String orderId) {
        // For example, 3 invoices with ids get one upload slot, making 4 cells. With 5 invoices no
        // slot is added, and a list that already holds a blank-id entry is left unchanged.
        if (invoices.size() < 5 ) {
            Boolean hasEmptyPic = false;
            for (InvoiceEntity invoice : invoices) {
                // A blank id marks an upload slot already in the list, so no second one is added.
                if(StringUtils.isBlank(invoice.getId())){
                    hasEmptyPic = true;
                    break;
                }
            }
            if(!hasEmptyPic){
                invoices.add(OrderInvoiceUtils.getUploadPic());
            }
        }
        // A new InvoiceAdapter is built on every bind. It receives the copied list, so changes it
        // makes to the list do not reach the order's own invoice list.
        mAdapter = new InvoiceAdapter(mActivity,mContext, invoices,orderId,position,isFromTab);
        holder.mHorizontalScrollView.initDatas(mAdapter);
    }
}
