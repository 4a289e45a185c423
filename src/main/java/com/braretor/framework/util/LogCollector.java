/*
 * Gathers user, device and page details into static fields and posts them as one parameter map to
 * a fixed logging endpoint through HttpUtils. upload is the entry point: init fills the shared
 * state and doUpload reads it, so the two must run in that order. The app ID and IMEI are set once
 * per process, while the context and user ID are updated on every call.
 */
package com.braretor.framework.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.http.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCollector {

    /**
     * Replaced on every init and used by doUpload, getPageUrl and getDeviceInfo, so it must be set
     * before any of them runs.
     */
    public static Context applicationContext;

    /**
     * 日志平台的应用ID
     */
    public static String LOG_APP_ID = null;

    /**
     * 日志平台接口基地址
     */
    public static final String BASE_URL = "http://logs.example/uploadLog";

    /**
     * 日志平台的为应用的密钥
     */
    public static final String appKey = "YOUR_APP_KEY";

    /**
     * 用户ID
     */
    public static String USER_ID = "";

    /**
     * IMEI码
     */
    public static String IMEI_CODE = "";

    /**
     * 合作商ID
     */
    public static String PARTNER_ID = "";

    /**
     * 日志收集：业务接口，用户只需要关注此方法即可
     * @param context ApplicationContext
     * @param logAppId 日志平台应用ID
     * @param url 当前页面地址，为空时取栈顶Activity的类名
     */
    public static void upload(Context context, String logAppId, String url) {
        // Sets up context and fields before the upload, which passes no custom parameters.
        init(context, logAppId);
        doUpload(null, url);
    }

    /**
     * 声明全局信息
     * @param context
     */
    private static void init(Context context, String logAppId) {
        applicationContext = context;
        // The first call with a non-null ID fixes the app ID and reads the IMEI once; a null ID
        // leaves the field null, so the next call tries again. Any exception while reading the
        // IMEI leaves IMEI_CODE as "".
        if (LOG_APP_ID == null) {
            LOG_APP_ID = logAppId;
            try {
                TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                IMEI_CODE = tm.getDeviceId();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        GlobalEnvironment env = GlobalEnvironment.getEnv();
        User user = env.getLoginUser();
        // With nobody logged in, USER_ID keeps its earlier value, and PARTNER_ID is reset to ""
        // only when a user is present.
        if (user != null) {
            USER_ID = user.getId();
            PARTNER_ID = "";
        }
    }

    /**
     * 执行上传动作
     */
    private static void doUpload(Map<String, String> customParams, String url) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("logAppId", LOG_APP_ID);
        params.put("userId", USER_ID);
        params.put("partnerId", PARTNER_ID);
        // A blank url is replaced by the class name of the top activity.
        params.put("pageUrl", StringUtils.isBlank(url) ? getPageUrl() : url);
        params.put("imeiCode", IMEI_CODE);
        params.put("userAgent", getDeviceInfo());
        params.put("pageName", "");
        params.put("description", "");
        params.put("logType", "");

        // Custom entries are put after the defaults, so a custom key with the same name replaces
        // the default value.
        if (customParams != null && !customParams.isEmpty()) {
            for (String s : customParams.keySet()) {
                params.put(s, customParams.get(s));
            }
        }
        // No listener is given, so the response is not handled here.
        HttpUtils.requestJSON(applicationContext, BASE_URL, params, null);
    }

    /**
     * 获取报错页面的URL
     * @return
     */
    private static String getPageUrl() {
        final ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        // getRunningTasks(1) returns at most one task; an empty list would make get(0) throw.
        ActivityManager.RunningTaskInfo obj = runningTasks.get(0);
        ComponentName cn = obj.topActivity;
        return cn.getClassName();
    }

    /**
     * 获取手机的一些信息
     * @return
     */
    private static String getDeviceInfo() {
        // Builds a string such as "Operator:X,Country:Y,Model:Z,SDK:N,Version:V", with "无"
        // standing in for any empty value.
        TelephonyManager tm = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        StringBuilder sb = new StringBuilder();

        // 运营商
        sb.append("Operator:").append(getNullString(tm.getNetworkOperatorName()));
        // 国家区号
        sb.append(",Country:").append(getNullString(tm.getNetworkCountryIso()));
        // 手机型号
        sb.append(",Model:").append(getNullString(Build.MODEL));
        // 系统SDK版本
        sb.append(",SDK:").append(getNullString(Build.VERSION.SDK));
        // 系统版本
        sb.append(",Version:").append(getNullString(Build.VERSION.RELEASE));
        return sb.toString();
    }

    /**
     * 将null的字符串转换为"无"，只针对需要进行日志收集的项目使用
     * @param str
     * @return
     */
    private static String getNullString(String str) {
        // isEmpty also counts whitespace-only strings as empty, so those become "无" too.
        return StringUtils.isEmpty(str) ? "无" : str;
    }
}
