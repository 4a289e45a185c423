/*
 * Envelope for a server response: status, message and token are plain strings, and data is raw
 * JSON text parsed on demand into one bean or a list by a shared Gson.
 */
package com.braretor.framework.common.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端返回的数据封装：status、msg、token，data为json文本
 */
public class ReturnData {
	/**
	 * Gson instances are thread-safe, so one static instance serves every call.
	 */
	private static final Gson gson = new Gson();
	private String status;
	private String msg;
	private String token;
	private String data;

	public boolean isOk() {
		// Only the exact lowercase "ok" counts; a null status is not ok and does not throw.
		return "ok".equals(status);
	}

	/**
	 * data解析为对象，data为空时返回null
	 */
	public <T> T getBean(Class<T> cls) {
		return gson.fromJson(data, cls);
	}

	/**
	 * data解析为列表，永不为null且可修改
	 */
	public <T> List<T> getBeanList(Class<T> cls) {
		List<T> list = null;
		if (data != null && data.length() > 0) {
			// getParameterized builds List<cls> at run time, since the generic T cannot be named
			// in a type literal; data "[{...},{...}]" with cls User yields a two-element
			// List<User>.
			list = gson.fromJson(data, TypeToken.getParameterized(List.class, cls).getType());
		}
		// Gson returns null for the JSON literal null, so this fallback covers that case as well
		// as empty data.
		return list == null ? new ArrayList<T>() : list;
	}

	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
}
