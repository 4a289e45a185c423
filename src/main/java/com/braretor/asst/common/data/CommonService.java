/*
 * Requests region lists from the server: countries, provinces, cities by province code and
 * districts by city code, each sending isSale as "1". Each method builds a parameter map, wraps it
 * with getPostDataMap and posts it with queryAndPost, and results go to the HttpListener passed
 * in.
 */
package com.braretor.asst.common.data;

import android.content.Context;

import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;

import java.util.HashMap;
import java.util.Map;

public class CommonService extends EntityService{
	public CommonService(Context context) {
		super(context);
	}
	
	/**
	 * Instance fields built from BASE_URL_OLD; only the country list path carries the .do suffix.
	 */
	public String COUNTRY_LIST = BASE_URL_OLD+"/appCountry/getCountryList.do";
	public String PROVINCE_LIST = BASE_URL_OLD+"/appCountry/getProvinceList";
	public String CITY_LIST = BASE_URL_OLD+"/appCountry/getCityList";
	public String DISTRICT_LIST = BASE_URL_OLD+"/appCountry/getDistrictList";
	
	/**
	 * Posts to COUNTRY_LIST with isSale as its only parameter.
	 */
	public void getAllCityList(HttpListener<ReturnData> response) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isSale", "1");
			
			Map<String,String> data = this.getPostDataMap("", "", params, false);
			this.queryAndPost(COUNTRY_LIST, data, false,response,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getProvinceList(HttpListener<ReturnData> response) {
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isSale", "1");
			
			Map<String,String> data = this.getPostDataMap("", "", params, false);
			this.queryAndPost(PROVINCE_LIST, data, false,response,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getCityList(String provinceCode,HttpListener<ReturnData> response){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isSale", "1");
			// A null provinceCode is still stored, as HashMap accepts null values.
			params.put("provinceCode", provinceCode);
			
			Map<String,String> data = this.getPostDataMap("", "", params, false);
			this.queryAndPost(CITY_LIST, data, false,response,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getDistirctList(String cityCode,HttpListener<ReturnData> response){
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("isSale", "1");
			// cityCode is sent alongside isSale, in the same way as provinceCode in getCityList.
			params.put("cityCode", cityCode);
			
			Map<String,String> data = this.getPostDataMap("", "", params, false);
			this.queryAndPost(DISTRICT_LIST, data, false,response,false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
