/*
 * Shows a list of invoice entries as thumbnail cells: an entry with a blank id is an upload slot,
 * and any other entry is an existing invoice with a status badge. Tapping an upload slot records
 * the order id and a time-based file name through OrderInvoiceUtils, then starts image picking
 * through PhotoUtils. Tapping an existing invoice opens a full-width dialog with a zoomable image
 * and, unless its status is 20 or 30, a delete action. Deleting asks for confirmation, then sends
 * a request through OrderService with the logged-in user's name. A successful result broadcasts a
 * refresh action carrying the order id.
 */
package com.braretor.asst.order.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.adapter.BaseCommonAdapter;
import com.braretor.asst.common.model.InvoiceEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.order.data.OrderService;
import com.braretor.asst.utils.Constants;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.PhotoUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * 订单发票
 */
public class InvoiceAdapter extends BaseCommonAdapter {
    /**
     * Set on each upload tap just before it goes to both OrderInvoiceUtils.setPhotoData and
     * PhotoUtils.fetchImage, so both calls receive the same name.
     */
    private String PHOTO_FILE_NAME;
    /**
     * Maps each position to its full-size image URL. It is written on every bind, with an empty
     * string when the entry has no image, and read later when an existing invoice is tapped.
     */
    private Map<Integer,String> image_urls_cache = new HashMap<Integer, String>();
    private Context mContext;
    private LayoutInflater inflater;
    private List<InvoiceEntity> mDataInfos;
    /**
     * Overwritten by every getView call; the click listeners look entries up by position instead
     * of reading this field, so they are not affected by later binds.
     */
    private InvoiceEntity mDataInfo;
    public Activity mActivity;
    private String orderId;
    
    /**
     * Not used for layout here; it is only forwarded to OrderInvoiceUtils.setPhotoData when an
     * upload slot is tapped.
     */
    private Boolean isFromTab = false;

    public  InvoiceAdapter(Activity activity, Context context,
            List<InvoiceEntity> list,String orderId,int position,Boolean isFromTab) {
        this.mActivity=activity;
        this.mContext = context;
        this.mDataInfos = list;
        this.orderId = orderId;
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
        mDataInfo = mDataInfos.get(position);
        ViewHolder holder;
        // Views are inflated and their children looked up only once per recycled cell; after that
        // the holder is reused through the view tag, so holder.position keeps the position of the
        // first bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_img_layout, null);
            holder = new ViewHolder();
            holder.position = position;
            holder.photo_lay = (RelativeLayout) convertView.findViewById(R.id.photo_lay);
            holder.photo_data = (ImageView) convertView.findViewById(R.id.photo_data);
            holder.status = (ImageView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        String imagePath = "";
        String thumbnailPath = "";
        // With no image attached, both paths stay empty, so the cell shows only the placeholder
        // and an empty URL is cached for this position.
        SimpleImageAsstExt promotionImage = mDataInfo.getInvoiceImage();
        if (promotionImage!= null)
        {
        	imagePath = promotionImage.getImageUrl();
        	thumbnailPath = promotionImage.getThumbnailUrl();
        }
        image_urls_cache.put(position, imagePath);
        // The placeholder depends on the id: a blank id shows the upload icon, and an existing
        // invoice shows the gallery placeholder.
        ImageUtils.displayImage(mContext, holder.photo_data,
        		thumbnailPath,
                StringUtils.isBlank(mDataInfo.getId())?R.drawable.upload:R.drawable.index_gallery_01);
        
        String status = mDataInfo.getStatus();
        // A blank id marks the upload slot, so it gets no status badge and tapping it starts image
        // capture instead of the preview.
        if(StringUtils.isBlank(mDataInfo.getId())){
            holder.status.setVisibility(View.GONE);
            holder.photo_data.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The name has the form invoice_<current millis>.jpg, so each tap gets a fresh
                    // file name.
                    PHOTO_FILE_NAME = getPhotoFileName();
                    OrderInvoiceUtils.setPhotoData(orderId, PHOTO_FILE_NAME, isFromTab);
                    PhotoUtils.fetchImage(mActivity,PHOTO_FILE_NAME, mContext.getResources().getString(R.string.order_title_invoice));
                }
            });
        }else{
            // Statuses 20 and 30 both get the success badge, and the same flag hides the delete
            // action in the preview. Status 10 shows the waiting badge, 90 shows the fail badge,
            // and any other status shows none. Every branch sets visibility because a recycled
            // cell may still show an old badge.
            final Boolean isHideDelete = (Constants.ASST_INVOICE_STATUS_20.equals(status)||Constants.ASST_INVOICE_STATUS_30.equals(status));
            if(isHideDelete){
                holder.status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_success));
                holder.status.setVisibility(View.VISIBLE);
            }else if(Constants.ASST_INVOICE_STATUS_10.equals(status)){
                holder.status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_wait));
                holder.status.setVisibility(View.VISIBLE);
            }else if(Constants.ASST_INVOICE_STATUS_90.equals(status)){
                holder.status.setImageDrawable(mContext.getResources().getDrawable(R.drawable.check_fail));
                holder.status.setVisibility(View.VISIBLE);
            }else{
                holder.status.setVisibility(View.GONE);
            }
            holder.photo_data.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                   // The URL and invoice id are read at tap time for this cell's position, taking
                   // the URL from the cache filled during binding.
                   showBigPic(image_urls_cache.get(position),getData(position).getId(),position,isHideDelete);
                }
            });
        }
        return convertView;
    }

    private class Postion {
        int postion;
        int row;

        public Postion(int postion, int row) {
            this.postion = postion;
            this.row = row;
        }
    }

    /**
     * Caches the cell's child views so a recycled cell skips findViewById.
     */
    public static class ViewHolder {
        private ImageView photo_data;
        public int position;
        private ImageView status;
        private RelativeLayout photo_lay;
    }

    public InvoiceEntity getData(int position) {
        return mDataInfos.get(position);
    }

    /**
     * Uses the current millisecond time, so two taps within the same millisecond would produce the
     * same name.
     */
    private String getPhotoFileName() {
        return "invoice_"+System.currentTimeMillis()+".jpg";
    }
    
    

    /**
     * Shows the dialog first, then removes the decor padding, makes the window full width and
     * content height, and replaces its content with the big-image layout.
     */
    public void showBigPic(String imgUrl,String invoiceId,int position,Boolean isHideDelete) {
        final AlertDialog window = new AlertDialog.Builder(mActivity).create();
        window.show();

        Window win = window.getWindow();
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setContentView(R.layout.order_invoice_bigimg_layout);
        RelativeLayout close= (RelativeLayout) win.findViewById(R.id.close);
        PhotoView img = (PhotoView) win.findViewById(R.id.img);
        ImageUtils.displayImage(mActivity, img, imgUrl, R.drawable.index_gallery_01);
        close.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                window.dismiss(); 
            }
        });
        TextView delete = (TextView) win.findViewById(R.id.delete);
        // isHideDelete comes from getView and is true for statuses 20 and 30. In that case the
        // delete text is hidden; otherwise it opens a confirmation dialog.
        if(!isHideDelete){
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(
                            mActivity);
                    builder.setMessage(mActivity.getResources().getString(
                            R.string.btn_confirm_delete_msg));

                    builder.setNegativeButton(mActivity.getResources().getString(R.string.btn_cancel),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });

                    builder.setPositiveButton(mActivity.getResources().getString(R.string.btn_sure),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The delete request is sent before both the confirmation and
                                    // the preview dialog close. Its result arrives later in
                                    // MyhttpListener.
                                    deleteInvoice( invoiceId,  position); 
                                    dialog.dismiss();
                                    window.dismiss();
                                }
                            });

                    builder.create().show();
                }
            });
        }else{
            delete.setVisibility(View.GONE);
        }   
    }
    
    /**
     * Without a logged-in user, only a login prompt is shown and no request is made. Otherwise the
     * loading indicator shown here is hidden by MyhttpListener on both success and failure.
     */
    public void deleteInvoice(String invoiceId,final int postion){
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user != null) {
            this.showLoading(mActivity);
            OrderService orderService = new OrderService(mContext);
            orderService.deleteInvoice(
                    user.getLoginName(),
                    invoiceId, new MyhttpListener());
        } else {
            Tools.showMsg(mContext.getResources().getString(
                    R.string.login_alert_firstlogin), mActivity);
        }
    }
    
    /**
     * Handles the delete response. It always hides the loading indicator first, and reacts to the
     * result only on success.
     */
    private class MyhttpListener implements HttpListener<ReturnData>{

        @Override
        public void onSucceed(int what, Response<ReturnData> response) {
            hideLoading();
            ReturnData returnData = response.get();
            // When checkReturnData accepts the result, a message is shown and a refresh broadcast
            // carrying this adapter's orderId is sent. Otherwise the server's message is shown,
            // but only if it is not blank.
            if (StringUtils.checkReturnData(returnData)) {
                Tools.showMsg(mContext.getResources().getString(
                        R.string.order_alert_invoice_upload_fail), mActivity);
                Intent intent = new Intent();
                intent.putExtra("orderId", orderId);
                intent.setAction(OrderInvoiceUtils.FLAG_BROADCAST_REFRESH_LIST);
                mActivity.sendBroadcast(intent);                
            } else {
                if (!StringUtils.isBlank(returnData.getMsg())) {
                    Tools.showMsg(returnData.getMsg(), mActivity);
                }
            }
        }
        @Override
        public void onFailed(int what, String url, Object tag,
                CharSequence message, int responseCode, long networkMillis) {
            hideLoading();
        }
        
    }
}
