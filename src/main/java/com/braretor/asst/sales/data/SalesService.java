/*
 * Sends sales report requests to the server. Each method builds a parameter map for the
 * "appSalesReport" module with its own action name and posts it to URL_DISPATCH through the
 * inherited queryAndPost, which passes the result to the given listener. Any exception thrown
 * while building or sending is printed and not rethrown, so the caller learns of a failure at that
 * stage only from a stack trace.
 */
package com.braretor.asst.sales.data;

import android.content.Context;

import com.braretor.asst.common.model.SalesReportEntity;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.Tools;

import java.util.Map;

public class SalesService extends EntityService {
    public SalesService(Context context) {
        super(context);
    }


    /**
     * The entity itself is handed to getPostDataMap as the data object, with no query map.
     */
    public void saveSalesReport(SalesReportEntity info, final HttpListener<ReturnData> listener) {
        try {
            Map<String,String> params = getPostDataMap("appSalesReport", "saveSalesReport", null,false,info);
            this.queryAndPost(URL_DISPATCH, params, false, listener, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The query carries status, name and page, with page as an Integer; the list fragment starts
     * page at 1 and raises it by one on each pull.
     */
    public void salesReportList(String status, String name ,int page, final HttpListener<ReturnData> listener) {
        try {
            Map queryParams = Tools.createMap("status",status);
            queryParams.put("status",status);
            queryParams.put("name",name);
            queryParams.put("page",page);

            Map<String,String> params = getPostDataMap("appSalesReport","salesReportList", queryParams,false);
            this.queryAndPost(URL_DISPATCH, params, false, listener, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cmdId is the only query parameter sent.
     */
    public void lastSalesData(String cmdId,final HttpListener<ReturnData> listener) {
        try {
            Map queryParams = Tools.createMap("cmdId",cmdId);

            Map<String,String> params = getPostDataMap("appSalesReport","lastSalesData", queryParams,false);
            this.queryAndPost(URL_DISPATCH, params, false, listener, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The medicine name is sent under the key "name".
     */
    public void getMedicineSpec(String medName, final HttpListener<ReturnData> listener) {
        try {
            Map queryParams = Tools.createMap("name",medName);

            Map<String,String> params = getPostDataMap("appSalesReport","getMedicineSpec", queryParams,false);
            this.queryAndPost(URL_DISPATCH, params, false, listener, false, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
