/*
 * Parses a reply whose data field holds a JSON array into a List of beans. The body is decoded
 * with the Content-Type charset, then unwrapped and, when isCrypt is set, decrypted by
 * ObjectRequest.fetchData. Each array element is turned back into text, and Gson parses it into
 * the class that getClassType finds.
 */
package com.braretor.framework.http;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.tools.HeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ListRequest<T> extends ObjectRequest<List<T>> {

    private Class<T> entityType;

    public ListRequest(String url, RequestMethod requestMethod, boolean isCrypt, String key) {
        super(url, requestMethod, isCrypt, key);
    }


    @Override
    public List<T> parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
        return this.parseResponseString(url, responseHeaders, responseBody);
    }

    @Override
    public List<T> parseResponseString(String url, Headers responseHeaders, byte[] responseBody) {
        // An empty or missing body leaves this null.
        List<T> retResult = null;
        try {
            if (responseBody != null && responseBody.length > 0) {
                // 服务器返回的数据格式
                String charset = HeaderParser.parseHeadValue(responseHeaders.getContentType(), "charset", "utf-8");
                // The charset name comes from the Content-Type header, UTF-8 when it names none.
                String result = new String(responseBody, charset);
                String data = fetchData(result, isCrypt(), getKey());
                retResult = this.toBeanList(data);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.w("Charset error in ContentType returned by the server："
                + responseHeaders.getValue("Content-Type", 0));
        }
        return retResult;
    }

    public List<T> toBeanList(String retData) {
        List<T> list = new ArrayList<T>();
        try {
            // Text that is not a JSON array throws here, and an empty list comes back. This
            // includes the "" that fetchData gives when status isn't "ok".
            JSONArray jsonArray = new JSONArray(retData);
            for (int i = 0; i < jsonArray.length(); i++) {
                Object o = jsonArray.get(i);
                // The element class is worked out again for every element.
                T bean =
                        gson.fromJson(o.toString(), this.getClassType(this.getClass().getGenericSuperclass()));
                list.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }




    /**
     * Walks the type down to a plain class and stores it in entityType, which is returned; the
     * recursive calls' return values are not needed because the field already holds the answer.
     * For an anonymous subclass such as new ListRequest<Foo>(...){}, the superclass
     * ListRequest<Foo> gives Foo.
     */
    public Class<T> getClassType(Type type) {
        if (type instanceof ParameterizedType) {
            Type type1 = ((ParameterizedType) type).getActualTypeArguments()[0];
            getClassType(type1);
        } else if (type instanceof TypeVariable) {
            // A ListRequest made without a subclass names no element class: T's bound is used.
            getClassType(((TypeVariable<?>) type).getBounds()[0]);
        } else {
            entityType = (Class<T>) type;
        }
        return entityType;
    }

}
