// Small replacement of the NoHttp library, written for this project: this client keeps no cache, so every mode asks the network.
package com.yolanda.nohttp.cache;

public enum CacheMode {
    IF_NONE_CACHE_REQUEST
}
