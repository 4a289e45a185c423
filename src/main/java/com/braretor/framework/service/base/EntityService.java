/*
 * Holds the server URLs shared by the data services and wraps HttpUtils, so that subclasses send
 * requests with one shared KEY. The static URLs and KEY are read from string resources through
 * GlobalEnvironment's app context when the class initializes, so that context must be ready before
 * first use. Requests are built in two ways. initParams adds a status and the token saved in
 * preferences. getPostDataMap merges map entries and an object's Gson fields into one JSON string,
 * may encrypt it with KEY, and adds action, method and token. putToken saves the token to the same
 * private preferences store that initParams reads it from.
 */
package com.braretor.framework.service.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.braretor.asst.R;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.http.HttpUtils;
import com.braretor.framework.util.CryptUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityService<T> {

    public SharedPreferences sharedPreferences;

    public Gson gson = new Gson();

    /**
     * Passed to every requestReturnData call, and used by CryptUtils.encryptString wherever a
     * request asks for encryption.
     */
    public static String KEY = GlobalEnvironment.getAppContext().getResources().getString(R.string.key);
    public static String VERSION = GlobalEnvironment.getAppContext().getString(R.string.version);

    public static String BASE_URL = GlobalEnvironment.getAppContext().getResources().getString(R.string
            .url);
    public static String BASE_URL_OLD=GlobalEnvironment.getAppContext().getResources().getString(R.string
            .url_address);
    /**
     * BASE_URL with a trailing slash, so that a relative path can be appended directly.
     */
    public static String loadImageStr = BASE_URL +"/";
    private Context mcontext;
    /**
     * POINT_RULE is served as a hash route, for example BASE_URL + "/#/pointsRule". Any other
     * action, such as HELP_DOC, gives BASE_URL + "/partials/help.html".
     */
    public static final String getWXUrl(String action) {
        if (POINT_RULE.equals(action)) {
            return BASE_URL + "/#/" + action;
        }
        return BASE_URL + "/partials/" + action + ".html";
    }
    /**
     * Sent as the "status" entry by both initParams overloads.
     */
    public static final String INIT_STATUS = "-1";

    public static String URL_DISPATCH=BASE_URL+"/mobile/appDispatch.do";

    public final static String REQUEST_URL_PROMOTION = BASE_URL + "/appPromotion/";
    public final static String REQUEST_URL_PRODUCT = BASE_URL + "/appProduct/";
    public final static String REQUEST_URL_USER = BASE_URL + "/appUser/";

    public static String URL_LOGIN = REQUEST_URL_USER+"login.do";
    public static String URL_SEND_VERIFYCODE = REQUEST_URL_USER+"sendVerifyCode.do";
    public static String URL_REGISTER = REQUEST_URL_USER+"register.do";
    public static String URL_REGISTER_SAVE_DETAIL = REQUEST_URL_USER+"saveOrgDetail.do";
    public static String URL_RESET_PASS = REQUEST_URL_USER+"resetPass.do";
    public static String URL_VALIDATE_VERIFYCODE = REQUEST_URL_USER+"validateVerifyCode.do";

    public static String URL_BANNER_LIST = REQUEST_URL_PROMOTION + "bannerList.do";
    public static String URL_PROMOTION_LIST = REQUEST_URL_PROMOTION + "promotionList.do";
    public static String URL_PROMOTION_DETAIL = REQUEST_URL_PROMOTION + "promotionDtl.do";
    public static String URL_PROMOTION_SELLER_LIST = REQUEST_URL_PROMOTION + "medSellerList.do";

    public static String URL_PRODUCT_LIST = REQUEST_URL_PRODUCT+"productList.do";
    public static String URL_PRODUCT_DETAIL = REQUEST_URL_PRODUCT+"productDetail.do";
    public static String URL_PRODUCT_RECOMMEND = REQUEST_URL_PRODUCT+"recommendSku.do";
    //关于我们
    public final static String ABOUT_US = "about";
    //帮助文档
    public final static String HELP_DOC = "help";
    //用户协议
    public final static String USER_AGREEMENT = "argeement";
    //积分规则
    public final static String POINT_RULE = "pointsRule";

    public final static String DATA_KEY= "data";


    /**
     * Opens the private preferences file "data", which putToken writes and initParams reads the
     * token from.
     */
    public EntityService(final Context mcontext) {
        this.mcontext = mcontext;
        this.sharedPreferences = mcontext.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Hands the request to HttpUtils with the shared KEY. The result arrives only through
     * httpListener, and canCancel and showLoading are passed on unchanged.
     */
    public void getEntity(final String requestUrl, Map<String, Object> params, Boolean crypt, HttpListener<ReturnData> httpListener, boolean canCancel, boolean showLoading) {

        HttpUtils.requestReturnData(mcontext, requestUrl, params, KEY, crypt, httpListener, canCancel, showLoading);

    }

    /**
     * Identical delegation to getEntity; the subclasses use this name.
     */
    public void queryAndPost(final String requestUrl, Map<String, Object> params, Boolean crypt, HttpListener<ReturnData> httpListener, boolean canCancel, boolean showLoading) {
        HttpUtils.requestReturnData(mcontext, requestUrl, params, KEY, crypt, httpListener, canCancel, showLoading);

    }

    /**
     * Same call with canCancel fixed to false and showLoading fixed to true.
     */
    public void getReturnDataList(String url, Map<String, Object> params, Boolean crypt, HttpListener<ReturnData> httpListener) {
        HttpUtils.requestReturnData(mcontext, url, params, KEY, crypt, httpListener, false, true);

    }

    /**
     * Sends string-valued params with neither KEY nor encryption, using the same fixed flags,
     * false and true.
     */
    public void getJsonObj(String url,Map<String,String> params,HttpListener<JSONObject> listener){
        HttpUtils.getJSON(mcontext,url,params,listener,false,true);
    }

    public void getString(String url,Map<String,String> params,HttpListener<String> listener){
        HttpUtils.requestString(mcontext,url,params,listener);
    }


    /**
     * Changes and returns the caller's own map. Only an existing "data" entry is encrypted, and
     * only when crypt is true. The status and token entries are always overwritten, and the token
     * is the empty string if none was saved.
     */
    public Map<String, String> initParams(Map<String, String> paramMap,boolean crypt) {
        if(paramMap.containsKey(DATA_KEY)&&crypt){
            String result = CryptUtils.encryptString(paramMap.get(DATA_KEY), KEY);
            paramMap.put(DATA_KEY,result);
        }
        paramMap.put("status", INIT_STATUS);
        paramMap.put("token", sharedPreferences.getString("token", ""));
        return paramMap;
    }

    /**
     * Builds a fresh map whose "data" entry holds dataJson, either encrypted with KEY or as given.
     */
    public Map<String, String> initParams(String dataJson,boolean crypt) {
        Map<String, String> paramMap = new HashMap<>();
        if(crypt) {
            String result = CryptUtils.encryptString(dataJson, KEY);
            paramMap.put(DATA_KEY, result);
        } else {
            paramMap.put(DATA_KEY, dataJson);
        }
        paramMap.put("status", INIT_STATUS);
        paramMap.put("token", sharedPreferences.getString("token", ""));
        return paramMap;
    }

    /**
     * A single editor shared by the two helpers below: openSharedPreferences must run before
     * commitSharedPreferences uses it.
     */
    private SharedPreferences.Editor e;

    private void openSharedPreferences() {
        e = sharedPreferences.edit();
    }

    private void commitSharedPreferences() {
        e.commit();
    }

    /**
     * Opens the editor before writing, because the editor field is only set by
     * openSharedPreferences. Commits synchronously once the logged-in User, if any, has also
     * received the token.
     */
    public void putToken(String token) {
        openSharedPreferences();
        e.putString("token", token);
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if (user != null)
            user.setToken(token);
        commitSharedPreferences();
    }

    /**
     * Same as the five-argument form with no object to merge.
     */
    public Map<String, String> getPostDataMap(String action, String param, Map<String, Object> jsonParam, Boolean crypt) throws JSONException {
        return getPostDataMap(action, param, jsonParam, crypt, null);
    }

    /**
     * If jsonParam is null or empty, data is the Gson JSON of objParam, or "" when that is null
     * too. Otherwise the map's entries are copied first and objParam's fields are put afterwards,
     * so a shared key takes the object's value. For example, {userName:"a"} merged with an object
     * whose userName is "b" gives {"userName":"b"}. This token comes from
     * GlobalEnvironment.getUserToken(), not from preferences.
     */
    public Map<String, String> getPostDataMap(String action, String param, Map<String, Object> jsonParam, Boolean crypt, Object objParam) throws JSONException {
        String data = "";
        if (jsonParam == null || jsonParam.isEmpty()) {
            if (objParam != null)
                data = gson.toJson(objParam);
        } else {
            JSONObject json = new JSONObject();
            for (String key : jsonParam.keySet()) {
                json.put(key, jsonParam.get(key));
            }
            if (objParam != null) {
                String dataStr = gson.toJson(objParam);
                // Gson parses into an untyped Map here, so numeric fields come back as Double
                // before being merged.
                Map<String, Object> dataMap = gson.fromJson(dataStr, Map.class);
                for (String key : dataMap.keySet()) {
                    json.put(key, dataMap.get(key));
                }
            }
            data = json.toString();
        }
        if (crypt)
            data = CryptUtils.encryptString(data, KEY);
        Map<String, String> map = new HashMap<>();
        map.put("action", action);
        map.put("method", param);
        map.put("token", GlobalEnvironment.getUserToken());
        map.put(DATA_KEY, data);
        return map;
    }

    /**
     * 获取当前activity名
     * @return String
     */
    public String getActivityName(final Context context) {
        // Asks for one running task and returns the class name of that task's top activity.
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = mActivityManager.getRunningTasks(1).get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

}
