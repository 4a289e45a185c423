/*
 * Sends product requests for a page of the product list, one product's detail and the recommended
 * SKUs, and hands each reply to the caller's HttpListener. Each method puts its arguments into a
 * request map, turns it into post data with the inherited getPostDataMap and posts it to a fixed
 * URL constant through queryAndPost. If building or sending throws, the exception is printed and
 * not passed to the listener.
 */
package com.braretor.asst.product.data;

import android.content.Context;

import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.Tools;

import java.util.HashMap;
import java.util.Map;

public class ProductService extends EntityService {

    public Context mContext;

    public ProductService(Context context) {

        super(context);
        this.mContext = context;
    }

    public void productList(int page, HttpListener<ReturnData> http) {

        try {
            // Holds only the page number; a capacity of 4 fits it without resizing.
            Map<String, Object> reqData = new HashMap<String, Object>(4);
            reqData.put("page", page);
            Map<String, String> postData = this.getPostDataMap("", "", reqData, false);
            this.queryAndPost(URL_PRODUCT_LIST, postData, false, http, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void productDetail(String medId, HttpListener<ReturnData> http) {

        try {
            // The detail request carries just the product id under the key medId.
            Map<String, Object> reqData = Tools.createMap("medId", medId);
            Map<String, String> postData = this.getPostDataMap("", "", reqData, false);
            this.queryAndPost(URL_PRODUCT_DETAIL, postData, false, http, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void recommendSku(HttpListener<ReturnData> http) {
        try {
            // The recommendation request has no fields of its own, so null is passed as the
            // request map.
            Map<String, String> postData = this.getPostDataMap("", "", null, false);
            this.queryAndPost(URL_PRODUCT_RECOMMEND, postData, false, http, false, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
