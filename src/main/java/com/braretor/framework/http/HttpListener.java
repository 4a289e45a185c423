package com.braretor.framework.http;

import com.yolanda.nohttp.Response;

/**
 * Callbacks for one queued request; T matches the request's result type. HttpUtils queues every
 * request with what = 0.
 */
public interface HttpListener<T> {
	/**
	 * 数据请求成功时回调
	 *
	 * @param what    标识
	 * @param response Response
	 */
	public void onSucceed(int what, Response<T> response);

	/**
	 * 数据请求失败时回调
	 *
	 * @param what 标识
	 * @param url  请求Url
	 * @param tag  Object
	 * @param exception 异常信息
	 * @param responseCode 响应码
	 * @param time        毫秒值
	 */
	public void onFailed(int what, String url, Object tag, CharSequence exception, int responseCode, long time);
}
