/*
 * Sends the home screen's server requests: an update check, the banner list, a paged promotion
 * list, one promotion's details, and the sellers taking part in a medicine's promotion. Each data
 * method fills a condition map, turns it into form fields with the inherited getPostDataMap, and
 * posts them to a URL constant through queryAndPost. Replies therefore come back only through the
 * HttpListener passed in. Each method catches any exception thrown while building or sending the
 * request and prints it, so the exception never reaches the caller.
 */
package com.braretor.asst.home.data;

import android.content.Context;

import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.framework.util.UpDataTools;

import java.util.HashMap;
import java.util.Map;

public class HomeService extends EntityService {

    public HomeService(Context context) {
        super(context);
    }

    /**
     * 检查更新
     */
    public void compareVersionApk(HttpListener<String> httpListener) {
        // Unlike the other requests, this one posts two fixed fields straight to getString without
        // going through getPostDataMap, and the listener receives the raw String reply.
        try {
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("shortcut", UpDataTools.APK_URL_SHORTCUT);
            postData.put("_api_key", UpDataTools.APK_API_KEY);
            getString(UpDataTools.APK_CHECK_URL, postData, httpListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通用Banner
     */
    public void bannerList(String sku, String status, HttpListener<ReturnData> httpListener) {
        try {
            Map<String, Object> conditionMap = new HashMap<>();
            // Values that StringUtils.isBlank reports as blank are left out of the map, so that
            // filter is not sent at all.
            if (!StringUtils.isBlank(sku)) {
                conditionMap.put("sku", sku);
            }
            if (!StringUtils.isBlank(status)) {
                conditionMap.put("status", status);
            }
            // Always asks for the first page, and the method gives callers no way to request other
            // banner pages.
            conditionMap.put("page", 1);
            Map<String, String> postData = getPostDataMap("", "", conditionMap, false);
            queryAndPost(URL_BANNER_LIST, postData, false, httpListener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 促销列表
     *
     * @param sku         搜素
     * @param status      促销单状态
     * @param page        分页
     */
    public void promotionList(String sku, String status, int page, HttpListener<ReturnData> httpListener) {
        try {
            Map<String, Object> conditionMap = new HashMap<>();
            if (!StringUtils.isBlank(sku)) {
                conditionMap.put("sku", sku);
            }
            if (!StringUtils.isBlank(status)) {
                conditionMap.put("status", status);
            }
            // The page number is passed through unchecked, so the caller decides which page to
            // request and where numbering starts.
            conditionMap.put("page", page);
            Map<String, String> postData = getPostDataMap("", "", conditionMap, false);
            queryAndPost(URL_PROMOTION_LIST, postData, false, httpListener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 促销详情
     *
     * @param promotionId  促销ID
     */
    public void promotionDtl(String promotionId, HttpListener<ReturnData> httpListener) {
        try {
            // The promotion id, in a map built by Tools.createMap, is the only condition sent.
            Map<String, Object> conditionMap = Tools.createMap("promotionId", promotionId);
            Map<String, String> postData = getPostDataMap("", "", conditionMap, false);
            queryAndPost(URL_PROMOTION_DETAIL, postData, false, httpListener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 参与到Sku促销活动中的药店列表
     *
     * @param medId      SkuId
     * @param orgName    用于搜索药店名称
     */
    public void medSellerList(String medId, String orgName, HttpListener<ReturnData> httpListener) {
        try {
            Map<String, Object> conditionMap = Tools.createMap("medId", medId);
            // orgName is put without a blank check, so a null or empty name still goes into the
            // map, unlike sku and status in the list methods.
            conditionMap.put("orgName", orgName);
            Map<String, String> postData = getPostDataMap("", "", conditionMap, false);
            queryAndPost(URL_PROMOTION_SELLER_LIST, postData, false, httpListener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
