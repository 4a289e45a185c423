// Small replacement of the NoHttp library, written for this project: a request whose subclass turns the body into T.
package com.yolanda.nohttp;

import com.yolanda.nohttp.cache.CacheMode;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RestRequest<T> implements Request<T> {

    final String url;
    final RequestMethod method;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public RestRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.method = requestMethod;
    }

    /** Sent as the Accept header. */
    public String getAccept() {
        return "*/*";
    }

    public abstract T parseResponse(String url, Headers responseHeaders, byte[] responseBody);

    @Override
    public void add(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void add(String key, Binary binary) {
        throw new UnsupportedOperationException("file parts are not supported: " + key);
    }

    @Override
    public void add(Map<String, String> params) {
        this.params.putAll(params);
    }

    @Override
    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    @Override
    public void setCacheMode(CacheMode cacheMode) {
        // No cache is kept, so the request always goes to the network.
    }
}
