/*
 * Uploads a photo of an order's invoice and tells the order screens to refresh once the upload is
 * stored. setPhotoData must run before the camera or gallery opens, because onActivityResult reads
 * the order id and the camera file name from static fields and does nothing while either is null.
 * The path runs from onActivityResult to dealPhoto to uploadInvoice to OrderService.uploadInvoice.
 * On success it clears the static fields and sends one of two broadcasts, chosen by isFromTab.
 * getUploadPic builds a blank invoice entity for callers.
 */
package com.braretor.asst.order.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.braretor.asst.R;
import com.braretor.asst.common.model.InvoiceEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.base.activity.BaseActivity;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.FileManager;
import com.braretor.framework.util.PhotoUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.io.File;

public class OrderInvoiceUtils {
    /**
     * Action OrderFragment listens for; sent after a successful upload when isFromTab is true.
     */
    public final static String FLAG_BROADCAST_REFRESH_TABHOST = "FLAG_BROADCAST_REFRESH_TABHOST";
    /**
     * Action OrderListFragment listens for; sent with an "orderId" extra so only that order's row
     * is reloaded.
     */
    public final static String FLAG_BROADCAST_REFRESH_LIST = "FLAG_BROADCAST_REFRESH_LIST";

    /**
     * Order the pending photo belongs to; null makes onActivityResult ignore every result, and a
     * successful upload sets it back to null.
     */
    public static String ORDER_ID = null;
    /**
     * Name passed to FileManager.getPhotoTmpFile to find where the camera wrote its picture.
     */
    public static String PHOTO_FILE_NAME = null;

    public static File tempFile = null;

    /**
     * Static, so the latest setPhotoData call decides which broadcast every later successful
     * upload sends.
     */
    private static Boolean isFromTab = false;

    /**
     * Only one pending upload can exist at a time, since a second call overwrites all three static
     * fields.
     */
    public static void setPhotoData(String orderId, String photoFileName, Boolean fromTab) {
        ORDER_ID = orderId;
        PHOTO_FILE_NAME = photoFileName;
        isFromTab = fromTab;
    }

    /**
     * Request code 1 reads the camera's temp file and 2 reads the Uri in the result intent. Any
     * other code, a cancelled result or no logged-in user does nothing.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Context mContext) {
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user == null || resultCode == Activity.RESULT_CANCELED) return;
        if (ORDER_ID == null || PHOTO_FILE_NAME == null) return;
        switch (requestCode) { // 响应每个按钮
            case 1: // 相机
                // 判断存储卡是否可以用，可用进行存储
                if (PhotoUtils.hasSdcard()) {
                    // The camera result intent is not used; the picture is found again through
                    // PHOTO_FILE_NAME.
                    tempFile = FileManager.getPhotoTmpFile(PHOTO_FILE_NAME);
                    Uri uri = Uri.fromFile(tempFile);
                    tempFile = null;
                    dealPhoto(uri, activity, mContext);
                } else {
                    // Without a storage card only a toast is shown, and ORDER_ID stays set.
                    Toast.makeText(activity, mContext.getResources().getString(R.string.user_alert_sdcard_alert), Toast.LENGTH_SHORT).show();
                }

                break;

            case 2: // 相册
                // A gallery result without an intent is dropped with no message.
                if (data != null) {
                    if (PhotoUtils.isKitKat()) {
                        Uri uri = data.getData();
                        dealPhoto(uri, activity, mContext);
                    } else {
                        Uri uri = data.getData();
                        dealPhoto(uri, activity, mContext);
                    }

                }
                break;
        }
    }

    /**
     * A null Uri does nothing. Decoding through PhotoUtils.getZoomBitmapForBiz either fails, which
     * shows the invalid-invoice message, or yields bytes for uploadInvoice. The activity is cast
     * to BaseActivity, so callers must pass one.
     */
    public static void dealPhoto(Uri uri, Activity mActivity, Context mContext) {
        if (uri != null) {
            BaseActivity acty = (BaseActivity) mActivity;
            acty.showLoading(mContext.getResources().getString(R.string.order_alert_invoice_deal));
            Bitmap bitmap = null;
            try {
                // Any decode exception is swallowed, so bitmap stays null and the else branch
                // reports it.
                bitmap = PhotoUtils.getZoomBitmapForBiz(mContext, uri);
            } catch (Exception e) {
            }
            if (bitmap != null) {
                byte[] picContentByte = PhotoUtils.bitmap2Bytes(bitmap);
                // Recycled only after bitmap2Bytes has copied the pixels out, freeing memory
                // before the upload.
                bitmap.recycle();
                // The decoding spinner must close before uploadInvoice opens the upload spinner.
                acty.hideLoading();
                // Takes the order id from the static field, not from a parameter.
                uploadInvoice(ORDER_ID, picContentByte, mActivity, mContext);
            } else {
                acty.hideLoading();
                Tools.showMsg(mActivity.getResources().getString(R.string.order_alert_invoice_invalid), mActivity);
            }
        }
    }

    /**
     * Sends the login name, order id and Base64 image. Null bytes or no logged-in user show a
     * message instead of sending anything.
     */
    private static void uploadInvoice(String orderId, byte[] invoiceFileBytes, Activity mActivity, Context mContext) {
        BaseActivity acty = (BaseActivity) mActivity;
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user != null) {
            if (invoiceFileBytes != null) {
                // Base64.DEFAULT wraps the text into lines, and the server receives it that way.
                String image = Base64.encodeToString(invoiceFileBytes, Base64.DEFAULT);
                acty.showLoading(mContext.getResources().getString(R.string.order_alert_invoice_upload));
                new OrderService(mContext).uploadInvoice(user.getLoginName(), orderId, image, new HttpListener<ReturnData>() {
                    @Override
                    public void onSucceed(int what, Response<ReturnData> response) {
                        acty.hideLoading();
                        ReturnData returnData = response.get();
                        // A rejected reply shows the server message only when it is not blank, and
                        // it keeps the static state.
                        if (StringUtils.checkReturnData(returnData)) {

                            Tools.showMsg(mContext.getResources().getString(R.string.order_alert_invoice_upload_success), mActivity);
                            // Clearing these makes later onActivityResult calls return early until
                            // setPhotoData runs again.
                            OrderInvoiceUtils.ORDER_ID = null;
                            OrderInvoiceUtils.PHOTO_FILE_NAME = null;
                            OrderInvoiceUtils.tempFile = null;
                            Intent intent = new Intent();
                            // The tab broadcast makes OrderFragment switch tabs, while the list
                            // broadcast lets OrderListFragment update just this order.
                            if(isFromTab){
                                intent.setAction(FLAG_BROADCAST_REFRESH_TABHOST);
                            }else{
                                intent.putExtra("orderId", orderId);
                                intent.setAction(FLAG_BROADCAST_REFRESH_LIST);
                            }
                            mActivity.sendBroadcast(intent);
                        } else {
                            if (!StringUtils.isBlank(returnData.getMsg())) {
                                Tools.showMsg(returnData.getMsg(), mActivity);
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                        // A network failure only hides the spinner; no message is shown and the
                        // static fields stay set.
                        acty.hideLoading();
                    }
                });
            } else {
                acty.hideLoading();
                Tools.showMsg(mContext.getResources().getString(R.string.order_alert_invoice_upload_null), mActivity);
            }
        } else {
            acty.hideLoading();
            Tools.showMsg(mContext.getResources().getString(R.string.login_alert_firstlogin), mActivity);
        }

    }

    /**
     * Id, thumbnail URL and status are empty strings rather than null.
     */
    public static InvoiceEntity getUploadPic(){
        InvoiceEntity data = new InvoiceEntity();
        data.setId("");
        SimpleImageAsstExt img = new SimpleImageAsstExt();
        img.setThumbnailUrl("");
        data.setInvoiceImage(img);
        data.setStatus("");
        return data;
    }
}
