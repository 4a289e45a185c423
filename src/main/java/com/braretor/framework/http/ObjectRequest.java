/*
 * Base NoHttp request that turns a reply of the form {"status": ..., "data": ...} into an object
 * of type T. parseResponseString decodes the body with getString and unwraps it with fetchData,
 * which also decrypts it when isCrypt is set. Non-blank data then goes to toObject, where Gson
 * parses it into the class that getEntityType reads from the subclass's generic superclass.
 * isCrypt starts true and key starts null; only the constructors and setters change them.
 */
package com.braretor.framework.http;

import com.google.gson.Gson;
import com.braretor.framework.util.CryptUtils;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.RestRequest;
import com.yolanda.nohttp.tools.HeaderParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "hiding" covers toObject's own type parameter T, which hides the class's T.
 */
@SuppressWarnings("hiding")
public class ObjectRequest<T> extends RestRequest<T> {

	public static Gson gson = new Gson();

	/**
	 * 实体类型
	 */
	private Class<T> entityType;

	/**
	 * 是否加密
	 */
	private boolean isCrypt = true;
	/**
	 * 加密的key
	 */
	private String key;


	public ObjectRequest(String url, RequestMethod requestMethod) {
		super(url, requestMethod);
	}

	public ObjectRequest(String url, RequestMethod requestMethod, String key) {
		super(url, requestMethod);
		this.key = key;
	}

	public ObjectRequest(String url, RequestMethod requestMethod, boolean isCrypt, String key) {
		this(url, requestMethod, key);
		this.isCrypt = isCrypt;
	}


	@Override
	public String getAccept() {
		return "text/html,application/xhtml+xml,application/xml;application/json;*/*;q=0.9";
	}

	@Override
	public T parseResponse(String url, Headers responseHeaders, byte[] responseBody) {
		return this.parseResponseString(url, responseHeaders, responseBody);
	}

	/**
	 * A blank, missing or non-"ok" reply yields null. An unsupported charset is logged and also
	 * yields null.
	 */
	public T parseResponseString(String url, Headers responseHeaders, byte[] responseBody) {
		T retResult = null;
		try {
			String result = getString(responseHeaders, responseBody);
			String data = fetchData(result, isCrypt, key);
			if (!StringUtils.isBlank(data)) {
				retResult = this.toObject(data);
			}
		} catch (UnsupportedEncodingException e) {
			Logger.w("Charset error in ContentType returned by the server："
					+ responseHeaders.getValue("Content-Type", 0));
		}
		return retResult;
	}

	public String getString(Headers responseHeaders, byte[] responseBody) throws UnsupportedEncodingException {
		String result = null;
		if (responseBody != null && responseBody.length > 0) {
			// 服务器返回的数据格式
			String charset = HeaderParser.parseHeadValue(responseHeaders.getContentType(), "charset", "utf-8");
			// Without a charset parameter the body is read as UTF-8, JSON's own encoding.
			result = new String(responseBody, charset);
		}
		return result;
	}

	public <T> T toObject(String data) {
		T retObj = null;
		if (data != null) {
			retObj = (T) (gson.fromJson(data, this.getEntityType()));
		}
		return retObj;
	}

	/**
	 * Reads the first type argument of the runtime class's generic superclass, so a subclass must
	 * fix T: ReturnDataRequest extends ObjectRequest<ReturnData> and gets ReturnData.class. The
	 * result is cached in entityType after the first call.
	 */
	public Class<T> getEntityType() {
		if (entityType == null) {
			Type type = this.getClass().getGenericSuperclass();
			assert (type instanceof ParameterizedType);
			ParameterizedType paramType = (ParameterizedType) type;
			entityType = (Class<T>) paramType.getActualTypeArguments()[0];
		}
		return entityType;
	}

	/**
	 * Returns "" when the text is empty, the status isn't "ok", or the JSON is malformed or lacks
	 * status or data. Otherwise it returns the data field as text, passed through
	 * CryptUtils.decryptString with key when isCrypt is set.
	 */
	public static String fetchData(String jsonData, boolean isCrypt, String key) {
		String retData = "";
		try {
			if (!StringUtils.isEmpty(jsonData)) {
				JSONObject json = new JSONObject(jsonData);
				// 结果返回 Key
				if (json.getString("status").equals("ok")) {
					retData = json.getString("data");
					if (isCrypt) {
						retData = CryptUtils.decryptString(retData, key);
					}
				}
			}
		} catch (JSONException e) {
			Logger.w("Invalid JSON envelope returned by the server：" + e.getMessage());
		}
		return retData;
	}




	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public boolean isCrypt() {
		return isCrypt;
	}

	public void setCrypt(boolean crypt) {
		isCrypt = crypt;
	}
}
