/*
 * Holds static, process-wide memory caches that last until the process ends: a flat city list, a
 * map of city lists by key, the current local city and province, a validation flag and a generic
 * key/value map. initCityData fills the city list once through an asynchronous CommonService
 * request. The lookups getCityCode, getCityName, getIsDirect and getParentCity each scan that list
 * linearly and return null when nothing matches. All of them therefore see an empty list until the
 * request succeeds. No method synchronizes access, so the shared collections are meant to be
 * touched from the thread that fills them and reads them.
 */
package com.braretor.asst.utils;

import android.content.Context;

import com.braretor.asst.common.data.CommonService;
import com.braretor.asst.personal.model.City;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataCache {
	// 临时（session级别）内存缓存
	public static List<City> cityList=new ArrayList<City>();
	/**
	 * Grouped cities, filled only through putCity. Each key maps to its own growing list.
	 */
	public static Map<String,List<City>> cityMap=new HashMap<String,List<City>>();
	/**
	 * The local city and province values are only stored and returned here. Callers set them.
	 */
	private static String localCityCode;
	private static String localCityName;
	private static String localProvinceCode;
	private static String localProvinceName;

	// 创建临时的 缓存对象 管理缓存
	private static Map dataMap = new HashMap();
	/**
	 * 获取临时内存缓存中的 城市列表
	 * @return
	 */
	public static List<City> getCityList() {
		return cityList;
	}
	/**
	 * 获取城市缓存
	 * @return
	 */
	public static Map<String, List<City>> getCityMap() {
		return cityMap;
	}
    /**
	 * 添加城市缓存
	 * @param city
	 */
	public static void addCity(City city){
		// Appends without checking for duplicates, so adding the same city twice makes it appear
		// twice in every scan.
		DataCache.getCityList().add(city);
	}
	/**
	 * 添加城市组
	 * @param cityes
	 */
	public static void addAllCities(List<City> cityes){
		// A null list is ignored, so a reply with no bean list adds nothing.
		if(null != cityes){
			DataCache.getCityList().addAll(cityes);
		}	
	}
	
	public static void putCity(String key,City city){
		List<City> list=cityMap.get(key);
		// Creates the list the first time a key is seen. Later calls with the same key append to
		// that list.
		if(null == list){
			list=new ArrayList<City>();
			cityMap.put(key, list);
		}
		list.add(city);		
	}
	
	/**
	 * 获取city列表获取 city的 code
	 * @param context
	 * @return
	 */
	public static String getCityCode(Context context){
		// Takes the city reported by Tools.getCity and compares it with each cached name after
		// both pass through Tools.getCityName. The first match wins. The method returns null while
		// the list is empty or no name matches.
		List<City> clist=getCityList();
		String defaultCityName=Tools.getCity(context);
		for(City c:clist){
			String cityName=Tools.getCityName(c.getName());
			if(cityName.equals(Tools.getCityName(defaultCityName))){
				return c.getCode();
			}
		}
		return null;
	}
	
	
	public static String getLocalCityCode() {
		return localCityCode;
	}
	public static void setLocalCityCode(String localCityCode) {
		DataCache.localCityCode = localCityCode;
	}
	public static String getLocalCityName() {
		return localCityName;
	}
	public static void setLocalCityName(String localCityName) {
		DataCache.localCityName = localCityName;
	}
	public static String getLocalProvinceName() {
		return localProvinceName;
	}
	public static void setLocalProvinceName(String localProvinceName) {
		DataCache.localProvinceName = localProvinceName;
	}
	public static String getLocalProvinceCode() {
		return localProvinceCode;
	}
	public static void setLocalProvinceCode(String localProvinceCode) {
		DataCache.localProvinceCode = localProvinceCode;
	}
	
	/**
	 * Starts at -1 and only changes through setIsValidate. Nothing in this class reads the value.
	 */
	private static Integer isValidate=-1;
	public static Integer getIsValidate() {
		return isValidate;
	}
	public static void setIsValidate(Integer isValidate) {
		DataCache.isValidate = isValidate;
	}

	/**
	 * 存入缓存（session 级别的，在程序完全关闭时，自动消失）
	 * @param key 
	 * @param value
	 */
	public static void putData(Object key ,Object value){
		// Backed by a HashMap: an equal key replaces the earlier value, and getData returns null
		// for absent keys.
		dataMap.put(key, value);
	}
	/**
	 * 获取缓存（session 级别的，在程序完全关闭时，自动消失）
	 * @param key
	 * @return
	 */
	public static Object getData(Object key){
		return dataMap.get(key);
	}
	/**
	 * 根据城市码 获取 城市名称
	 * @param cityCode
	 * @return
	 */
	public static String getCityName(String cityCode){
		List<City> cityList=DataCache.getCityList();
		for(City city:cityList){
			// A null cityCode never equals a stored code, so the method returns null. It does not
			// throw for that argument.
			if(city.getCode().equals(cityCode)){
				return city.getName();
			}
		}
		return null;
	}
	
	/**
	 * 根据城市代码 获取城市是否直辖
	 * @param cityCode
	 * @return
	 */
	public static String getIsDirect(String cityCode){
		List<City> clist=getCityList();
		for(City c:clist){
			if(c.getCode().equals(cityCode)){
				// Concatenating with an empty string turns the isDirect value into a String.
				return c.getIsDirect()+"";
			}
		}
		return null;
	}
	
	/**
	 * 获取父城市
	 * @param cityCode
	 * @return
	 */
	public static City getParentCity(String cityCode){
		// Runs two passes: the first finds the parentId of the city with this code, the second
		// finds the city whose code equals that parentId. The method returns null if the city is
		// missing, its parentId is empty, or no cached city has that code.
		List<City> clist=getCityList();
		String parentCode=null;
		for(City c:clist){
			if(c.getCode().equals(cityCode)){
				parentCode=c.getParentId();
				break;
			}
		}
		if(!StringUtils.isEmpty(parentCode)){
			for(City c:clist){
				if(c.getCode().equals(parentCode)){
					return c;
				}
			}
		}
		return null;
	}
	/**
	 * 初始化城市数据
	 * 调用城市服务 加载城市列表数据
	 * @param context
	 */
	public static void initCityData(Context context) {
		// Skips the request once any city is cached. Two calls made before the first reply arrives
		// both send a request, and their results are both appended.
		if (!DataCache.getCityList().isEmpty())
			return;  
	
    // The request is asynchronous, so this method returns before the list is filled.
    new CommonService(context).getAllCityList(new HttpListener<ReturnData>() {  
      @Override  
      public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,  
          long networkMillis) {
      }  
  
      @Override  
      public void onSucceed(int what, Response<ReturnData> response) {  
        ReturnData rd = response.get();

          // Cities are added only when checkReturnData accepts the reply.
          if (StringUtils.checkReturnData(rd)) {
            List<City> list = rd.getBeanList(City.class);  
			DataCache.addAllCities(list);
          }
      }  
    });  
  }

}
