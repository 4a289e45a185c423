/*
 * Builds NoHttp requests and hands each one to the shared HttpRequestQueue, whose listener
 * receives the parsed result. Every public request method first checks isNetWorkOk, either
 * directly or through the overload it calls. When that check is false, the method returns without
 * queuing anything, so the listener is not called. ReturnData and List requests use
 * ReturnDataRequest and ListRequest, which unwrap the status/data envelope and decrypt it with key
 * when isCrypt is set. String, JSON and image requests use NoHttp's own request types. The shorter
 * overloads pass canCancel false and showLoading true.
 */
package com.braretor.framework.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.common.model.ReturnData;
import com.yolanda.nohttp.Binary;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.cache.CacheMode;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class HttpUtils {


    public static void requestReturnData(Context context, String url, Map<String, Object> parems,
                                         String key, boolean isCrypt, HttpListener<ReturnData> httpListener) {
        requestReturnData(context, url, parems, key, isCrypt, httpListener, false, true);
    }

    public static void requestReturnData(Context context, String url, Map<String, Object> parems,
                                         String key, boolean isCrypt,
                                         HttpListener<ReturnData> httpListener, boolean canCancel, boolean showLoading) {
        if (isNetWorkOk()) {
            Request<ReturnData> request = new ReturnDataRequest(url, RequestMethod.POST, isCrypt, key);
            // parems must not be null. A Binary value is sent as a file part, and any other value
            // goes through String.valueOf, so a null value is sent as the text "null".
            Set<String> localParams = parems.keySet();
            for (String key_p : localParams) {
                if (parems.get(key_p) instanceof Binary) {
                    request.add(key_p, (Binary) parems.get(key_p));
                } else {
                    request.add(key_p, String.valueOf(parems.get(key_p)));
                }
            }
            // A "token" entry is sent twice: once as an ordinary parameter by the loop above, and
            // once as the ACCESS_TICKET header.
            if(parems.containsKey("token")){
                request.setHeader("ACCESS_TICKET",String.valueOf(parems.get("token")));
            }
            // 添加到请求队列
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, canCancel, showLoading);
        }
    }

    public static <T> void requestList(Context context, String url, Map<String, String> parems,
                                       String key, boolean isCrypt,
                                       HttpListener<List<T>> httpListener) {
        requestList(context, url, parems, key, isCrypt, httpListener, false, true);
    }


    /**
     * isCrypt is a Boolean here and is unboxed into ListRequest's boolean constructor argument, so
     * it must not be null.
     */
    public static <T> void requestList(Context context, String url, Map<String, String> parems,
                                       String key, Boolean isCrypt,
                                       HttpListener<List<T>> httpListener , boolean canCancel, boolean showLoading) {
        if (isNetWorkOk()) {
            Request<List<T>> request = new ListRequest<T>(url, RequestMethod.POST, isCrypt, key);
            request.add(parems);
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, canCancel, showLoading);
        }
    }




    public static void requestImage(Context context, String url, Map<String, String> parems,
                                    HttpListener<Bitmap> httpListener) {
        if (isNetWorkOk()) {
            // With IF_NONE_CACHE_REQUEST, NoHttp serves the image from its cache when it holds one
            // and goes to the network only otherwise.
            Request<Bitmap> request = NoHttp.createImageRequest(url);
            request.setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST);
            request.add(parems);
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, false, true);
        }
    }

    public static void requestString(Context context, String url, Map<String, String> parems,
                                     HttpListener<String> httpListener) {
        requestString(context, url, parems, httpListener, false);
    }

    public static void requestString(Context context, String url, Map<String, String> parems,
                                     HttpListener<String> httpListener, boolean canCancel) {
        requestString(context, url, parems, httpListener, canCancel, true);
    }

    public static void requestString(Context context, String url,
                                     Map<String, String> parems,
                                     HttpListener<String> httpListener,
                                     boolean canCancel,
                                     boolean showLoading) {
        if (isNetWorkOk()) {
            // The reply text reaches the listener as it is, with no envelope unwrapping or
            // decryption.
            Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
            request.add(parems);
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, canCancel, showLoading);
        }
    }

    public static void requestJSON(Context context, String url, Map<String, String> parems,
                                   HttpListener<JSONObject> httpListener) {
        requestJSON(context, url, parems, httpListener, false);
    }

    public static void requestJSON(Context context, String url, Map<String, String> parems, HttpListener<JSONObject> httpListener, boolean canCancel) {
        requestJSON(context, url, parems, httpListener, canCancel, true);
    }

    /**
     * Works like the six-argument requestJSON, but sends the map with GET instead of POST.
     */
    public static void getJSON(Context context, String url, Map<String, String> parems, HttpListener<JSONObject> httpListener, boolean canCancel, boolean showLoading) {
        if (isNetWorkOk()) {
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.GET);
            request.add(parems);
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, canCancel, showLoading);
        }
    }

    public static void requestJSON(Context context, String url, Map<String, String> parems, HttpListener<JSONObject> httpListener, boolean canCancel, boolean showLoading) {
        if (isNetWorkOk()) {
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.POST);
            request.add(parems);
            HttpRequestQueue.getRequestInstance().add(context, 0, request, httpListener, canCancel, showLoading);
        }
    }


    /**
     * Check network.
     */
    public static boolean isNetWorkOk() {
        // Uses the application context from GlobalEnvironment, so it needs no Context from the
        // caller.
        ConnectivityManager connectivityManager = (ConnectivityManager) GlobalEnvironment.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself both available and connected.
        // With no active network, getActiveNetworkInfo returns null and the result is false.
        return !(networkInfo == null || !networkInfo.isAvailable() || !networkInfo.isConnected());
    }

}
