/*
 * Parses every reply into a ReturnData. Status, msg and token are copied from the outer JSON, and
 * the data comes unwrapped, and decrypted when isCrypt is set, from fetchData.
 */
package com.braretor.framework.http;

import android.util.Log;

import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import org.json.JSONObject;

/**
 * Post请求封装 使用了NoHttp框架
 */
public class ReturnDataRequest extends ObjectRequest<ReturnData> {

	public ReturnDataRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}
	
	public ReturnDataRequest(String url, RequestMethod requestMethod, String key) {
		super(url, requestMethod, key);
	}

	public ReturnDataRequest(String url, RequestMethod requestMethod, boolean isCrypt, String key) {
		super(url, requestMethod, isCrypt, key);
	}

	@Override
	public ReturnData parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
		return this.parseResponseString(url, responseHeaders, responseBody);
	}

	@Override
	public ReturnData parseResponseString(String url, Headers responseHeaders, byte[] responseBody) {
		// Never returns null. An empty body leaves this object unset, and any exception returns it
		// with only the fields set before the failure.
		ReturnData tReturnData = new ReturnData();
		try {
			String result =  getString(responseHeaders, responseBody);
			// Holds "" when status isn't "ok", while status and msg are still copied below, so
			// status tells an empty success apart from a refused request.
			String data = fetchData(result, isCrypt(), getKey());

			if (!StringUtils.isBlank(result)) {
				JSONObject json = new JSONObject(result);
				tReturnData.setStatus(json.getString("status"));
				if(json.has("msg")){
					tReturnData.setMsg(json.getString("msg"));
				}else{
					tReturnData.setMsg("");
				}

				if(json.has("token")){
					tReturnData.setToken(json.getString("token"));
				}
				tReturnData.setData(data);
			}
		} catch (Exception e) {
			Log.d("ReturnDataRequest", e.getMessage());
		}
		return tReturnData;
	}
	

}
