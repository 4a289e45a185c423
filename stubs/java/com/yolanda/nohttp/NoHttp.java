// Small replacement of the NoHttp library, written for this project: makes requests and runs them over HttpURLConnection.
package com.yolanda.nohttp;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yolanda.nohttp.tools.HeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NoHttp {

    public static void init(Application app) {
        // Nothing to set up: HttpURLConnection needs no context.
    }

    public static Request<Bitmap> createImageRequest(String url) {
        return new RestRequest<Bitmap>(url, RequestMethod.GET) {
            @Override
            public Bitmap parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
                return responseBody == null ? null : BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
            }
        };
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new RestRequest<String>(url, requestMethod) {
            @Override
            public String parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
                return bodyString(responseHeaders, responseBody);
            }
        };
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod requestMethod) {
        return new RestRequest<JSONObject>(url, requestMethod) {
            @Override
            public JSONObject parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
                try {
                    return new JSONObject(bodyString(responseHeaders, responseBody));
                } catch (JSONException e) {
                    Logger.w("Not a JSON object from " + url);
                    return null;
                }
            }
        };
    }

    private static String bodyString(Headers headers, byte[] body) {
        String charset = HeaderParser.parseHeadValue(headers.getContentType(), "charset", "UTF-8");
        try {
            return body == null ? "" : new String(body, charset);
        } catch (java.io.UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    /**
     * Runs the request on the calling thread. Parameters go form-urlencoded in the body (POST) or
     * in the query (GET). A status of 400 or more, an I/O error or a parse error gives a failed
     * Response.
     */
    public static <T> Response<T> startRequestSync(Request<T> request) {
        RestRequest<T> r = (RestRequest<T>) request;
        long start = System.currentTimeMillis();
        int code = 0;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = e.getValue() == null ? "" : e.getValue();
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
            boolean get = r.method == RequestMethod.GET;
            String url = r.url;
            if (get && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            // This stub keeps no cookie store of its own, so nothing a server sets with Set-Cookie
            // is sent back by later requests unless the app installs a default CookieHandler;
            // NoHttp, by contrast, stores and resends cookies for its requests by default.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod(r.method.name());
            conn.setRequestProperty("Accept", r.getAccept());
            for (Map.Entry<String, String> e : r.headers.entrySet()) {
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
            if (!get) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.toString().getBytes("UTF-8"));
                out.close();
            }
            code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            if (code >= 400) {
                throw new java.io.IOException("HTTP " + code + " from " + r.url);
            }
            T result = r.parseResponse(r.url, new Headers(conn.getHeaderFields()), body.toByteArray());
            return new Response<T>(r.url, result, null, code, System.currentTimeMillis() - start);
        } catch (Exception e) {
            Logger.w("Request failed: " + r.url + " " + e);
            return new Response<T>(r.url, null, e, code, System.currentTimeMillis() - start);
        }
    }
}
