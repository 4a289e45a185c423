// Small replacement of the NoHttp library, written for this project: a request; NoHttp.startRequestSync runs it.
package com.yolanda.nohttp;

import com.yolanda.nohttp.cache.CacheMode;

import java.util.Map;

public interface Request<T> {

    void add(String key, String value);

    void add(String key, Binary binary);

    void add(Map<String, String> params);

    void setHeader(String key, String value);

    void setCacheMode(CacheMode cacheMode);
}
