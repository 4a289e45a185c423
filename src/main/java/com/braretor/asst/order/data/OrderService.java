/*
 * Builds order and invoice requests for the app's dispatch endpoint. Each method fills a parameter
 * map and has getPostDataMap turn it into post data under module "appPromotion" with a method
 * name. queryAndPost then sends it to URL_DISPATCH, and the caller's listener gets the reply. An
 * exception while building a request is printed and swallowed, so that listener is never called.
 */
package com.braretor.asst.order.data;

import android.content.Context;

import com.braretor.asst.common.model.PurchaseSubmitEntity;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class OrderService extends EntityService {
	public Context mContext;

	public OrderService(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The entity goes to getPostDataMap as an extra argument next to an empty map, not inside it.
	 */
	public void submitOrder(final PurchaseSubmitEntity data, HttpListener<ReturnData> httpListener) {
		try {
			Map<String, Object> putParams = new HashMap<String, Object>();
			Map<String, String> params = getPostDataMap("appPromotion", "submitOrder",
					putParams, false, data);
			queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pages hold 10 orders each. promotionId and hasInvoice are sent only when not blank, so a
	 * blank value means no filter.
	 */
	public void orderList(String userName, String promotionId, String hasInvoice, int page, HttpListener<ReturnData> httpListener) {
		try {
			Map<String, Object> putParams = Tools.createMap("userName", userName);
			putParams.put("page", page);
			putParams.put("pageSize", 10);
			if (!StringUtils.isBlank(promotionId)) {
				putParams.put("promotionId", promotionId);
			}
			if (!StringUtils.isBlank(hasInvoice)) {
				putParams.put("hasInvoice", hasInvoice);
			}
			Map<String, String> params = getPostDataMap("appPromotion", "orderList", putParams, false);
			queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Calls the "orderList" server method filtered only by orderId; OrderListFragment reads the
	 * invoices of the first order returned.
	 */
	public void invoiceList(String orderId, HttpListener<ReturnData> httpListener) {
		try {
			Map<String, Object> putParams = Tools.createMap("orderId", orderId);
			Map<String, String> params = getPostDataMap("appPromotion", "orderList", putParams, false);
			queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identifies the invoice by id along with the user's name.
	 */
	public void deleteInvoice(String userName, String invoiceId, HttpListener<ReturnData> httpListener) {
		try {
			Map<String, Object> putParams = Tools.createMap("userName", userName);
			putParams.put("invoiceId", invoiceId);
			Map<String, String> params = getPostDataMap("appPromotion", "deleteInvoice", putParams, false);
			queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * image is the Base64 text built by OrderInvoiceUtils.uploadInvoice.
	 */
	public void uploadInvoice(String userName, String orderId, String image, HttpListener<ReturnData> httpListener) {
		try {
			Map<String, Object> putParams = Tools.createMap("userName", userName);
			putParams.put("orderId", orderId);
			putParams.put("image", image);
			Map<String, String> params = getPostDataMap("appPromotion", "uploadInvoice", putParams, false);
			queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
