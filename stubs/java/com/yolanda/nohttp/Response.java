// Small replacement of the NoHttp library, written for this project: the outcome of one request.
package com.yolanda.nohttp;

public class Response<T> {

    private final String url;
    private final T result;
    private final Exception exception;
    private final int responseCode;
    private final long networkMillis;

    Response(String url, T result, Exception exception, int responseCode, long networkMillis) {
        this.url = url;
        this.result = result;
        this.exception = exception;
        this.responseCode = responseCode;
        this.networkMillis = networkMillis;
    }

    /** The parsed body. */
    public T get() {
        return result;
    }

    /** True when the server answered below 400 and the body was parsed. */
    public boolean isSucceed() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public String url() {
        return url;
    }

    /** The HTTP status, or 0 when no answer came. */
    public int responseCode() {
        return responseCode;
    }

    public long getNetworkMillis() {
        return networkMillis;
    }
}
