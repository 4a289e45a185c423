/*
 * Builds the personal-area server requests and decodes their replies. Static helpers parse reply
 * JSON with Gson and copy profile and point data onto a User, and refreshUserData also installs
 * that User in GlobalEnvironment. Each instance method puts its arguments into a parameter map,
 * wraps them through getPostDataMap with a module name (appUser or appSign) and an action name,
 * and posts the result to URL_DISPATCH through queryAndPost, which hands the reply to the caller's
 * HttpListener. Exceptions thrown while building or sending are printed and swallowed, so they
 * never reach the caller.
 */
package com.braretor.asst.personal.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.braretor.asst.common.enums.ScoreTabCode;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.model.SignInfoEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PersonalService extends EntityService
{

    public PersonalService(Context context)
    {
        super(context);
    }

    /**
     * Parses the reply into a map, takes its userInfo entry and parses that text again as a
     * PersonalProfileEntity. A null reply gives a null map and then a null entity, since Gson
     * returns null for null input; malformed JSON is printed and also yields null.
     */
    public static PersonalProfileEntity getRegisterOrgVO(String resultStr)
    {
        PersonalProfileEntity registerOrgVO = null;
        try
        {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(resultStr, Map.class);
            String registerOrgResult = map == null ? null : map.get("userInfo");
            registerOrgVO = gson.fromJson(registerOrgResult, PersonalProfileEntity.class);
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return registerOrgVO;

    }

    /**
     * Returns the reply's code entry passed through StringUtils.getString, or an empty string when
     * the reply parses to null or is malformed JSON.
     */
    public static String getLoginResultCode(String resultStr)
    {
        String result = "";
        try
        {
            Gson gson = new Gson();
            Map<String, String> map = gson.fromJson(resultStr, Map.class);
            result = map == null ? "" : StringUtils.getString(map.get("code"));
        }
        catch (JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将后台获取的用户信息保存到用户变量
     * 
     * @Title: refreshUserData
     * @param token
     */
    public static void refreshUserData(String token, PersonalProfileEntity userInfo)
    {
        // A null profile leaves the environment's user untouched.
        if (userInfo != null)
        {
            // Starts from the logged-in user so that a blank token edits it in place.
            User userHolder = GlobalEnvironment.getEnv().getLoginUser();
            // A non-blank token goes on a fresh User, so fields not set below are
            // dropped. A blank one edits the environment's current user in place.
            if (StringUtils.isBlank(token) == false)
            {
                userHolder = new User();
                userHolder.setToken(token);
            }
            userHolder.setId(userInfo.getId());
            // The mobile number fills both the login name and the mobile field.
            userHolder.setLoginName(userInfo.getMobile());
            userHolder.setDisplayName(userInfo.getRealName());
            userHolder.setMobile(userInfo.getMobile());

            userHolder.setOrgName(userInfo.getOrgName());
            userHolder.setProvinceCode(userInfo.getProvinceCode());
            userHolder.setProvince(userInfo.getProvinceName());
            userHolder.setCityCode(userInfo.getCityCode());
            userHolder.setCity(userInfo.getCityName());
            // The profile's identity value becomes the role code.
            userHolder.setRoleCode(userInfo.getIdentity());

            SimpleImageAsstExt logoImage = userInfo.getLogoImage();
            // A blank thumbnail URL is stored as an empty string instead of keeping the earlier
            // value, so an edited user loses its previous avatar path.
            if (StringUtils.isBlank(logoImage.getThumbnailUrl()) == false)
            {
                userHolder.setThumbnailPath(logoImage.getThumbnailUrl());
            }
            else
            {
                userHolder.setThumbnailPath("");
            }

            // For a non-blank token this replaces the environment's user with the new object; for
            // a blank one it sets the same object again.
            GlobalEnvironment.getEnv().setUser(userHolder);
        }
    }
    
    /**
     * 將後台獲取的用戶積分數據保存到用戶變量
     * @Title: refreshPointData   
     * @param user
     * @param pointInfo      
     */
    public static void refreshPointData(User user, SignInfoEntity pointInfo) {
        // A null pointInfo leaves the user unchanged; otherwise each amount is formatted by
        // Tools.getUserPoint before it is stored.
        if(pointInfo != null) {
            user.setTotalPoint(Tools.getUserPoint(pointInfo.getTotalPoint()));
            // Used points below zero are stored as the literal string 0, so a used amount of -5
            // shows as 0, while zero and above go through the normal formatting.
            if(pointInfo.getUsedPoint().compareTo(new BigDecimal(0))>=0) {
                user.setUsedPoint(Tools.getUserPoint(pointInfo.getUsedPoint()));
            }
            else {
                user.setUsedPoint("0");
            }

            // The balance point amount is stored as the available point value.
            user.setAvailabelPoint(Tools.getUserPoint(pointInfo.getBalancePoint()));
        }
    }

    /**
     * 
     * @param userId
     * @param listener
     */
    public void userInfo(String userId, HttpListener<ReturnData> listener)
    {
        try
        {
            // Sends an empty parameter map with the appUser module and userInfo action.
            Map<String, String> map = getPostDataMap("appUser", "userInfo", new HashMap(), false);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param personalProfile
     * @param listener
     */
    public void saveUserInfo(PersonalProfileEntity personalProfile, HttpListener<ReturnData> listener)
    {
        try
        {
            // Uses the getPostDataMap overload that takes the entity itself as the payload, hence
            // the null parameter map and the Object-valued result map.
            Map<String, Object> map = getPostDataMap("appUser", "saveUserInfo", null, false, personalProfile);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param mobile
     * @param listener
     */
    public void userSign(String mobile, HttpListener<ReturnData> listener)
    {
        try
        {
            // The mobile number is the only parameter of the sign request.
            Map<String, String> map = getPostDataMap("appUser", "userSign", Tools.createMap("mobile", mobile), false);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人签到信息
     * 
     * @Title: getMySignInfo
     * @param listener
     */
    public void getMySignInfo(String mobile, String year, String month, HttpListener<ReturnData> listener)
    {
        try
        {
            // The mobile number, year and month are sent as given strings under appSign,
            // getMySignInfo.
            Map requestParams = Tools.createMap("mobile", mobile);
            requestParams.put("year", year);
            requestParams.put("month", month);
            Map<String, String> map = getPostDataMap("appSign", "getMySignInfo", requestParams, false);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param listener
     */
    public void signInfo(String userId, HttpListener<ReturnData> listener)
    {
        try
        {
            // Keyed by userId under the appSign module, unlike the appUser calls below that send
            // the caller's id under mobile.
            Map requestParams = Tools.createMap("userId", userId);
            Map<String, String> map = getPostDataMap("appSign", "signInfo", requestParams, false);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 帐户余额及明细列表请求
     * @Title: pointList   
     * @param userId 用户ID
     * @param isDeposit 余额类别（充值明细、消费明细）
     * @param httpListener      
     */
    public void pointList(String userId, String isDeposit, int page, HttpListener<ReturnData> httpListener)
    {
        try
        {
            // The userId argument is sent under the key mobile, along with the page number as
            // given.
            Map requestParams = Tools.createMap("mobile", userId);
            requestParams.put("page", page);
            // The all tab sends an empty isDeposit so no category is applied; any other tab code
            // is passed unchanged.
            if(ScoreTabCode.STATUS_ALL.getCode().equals(isDeposit)) {
                requestParams.put("isDeposit", "");
            }
            else {                
                requestParams.put("isDeposit", isDeposit);
            }
            Map<String, String> params = getPostDataMap("appUser", "pointList", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param userId
     * @param listener
     */
    public void unReadCount(String userId, HttpListener<ReturnData> listener)
    {
        try
        {
            // The userId argument goes out under the key mobile and is the only parameter.
            Map<String, String> map = getPostDataMap("appUser", "unReadCount", Tools.createMap("mobile", userId), false);
            queryAndPost(URL_DISPATCH, map, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 我的消息列表请求
     * @Title: messageList   
     * @param userId
     * @param page
     * @param listener      
     */
    public void messageList(String userId, int page, HttpListener<ReturnData> listener)
    {
        try
        {
            Map requestParams = Tools.createMap("mobile", userId);
            // The page number is put in as an int alongside the mobile key.
            requestParams.put("page", page);
            Map<String, String> params = getPostDataMap("appUser", "messageList", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, listener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 已读状态请求
     * @Title: readMessage   
     * @param userId
     * @param httpListener      
     */
    public void readMessage(String userId, String messageId, HttpListener<ReturnData> httpListener)
    {
        try
        {
            Map requestParams = Tools.createMap("mobile", userId);
            // The message to mark is sent under the key id, next to the caller's mobile.
            requestParams.put("id", messageId);
            Map<String, String> params = getPostDataMap("appUser", "readMessage", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @Title: salesclerkList   
     * @param userId
     * @param httpListener      
     */
    public void salesclerkList(String userId, HttpListener<ReturnData> httpListener)
    {
        try
        {
            // Only the caller's id is sent, under the key mobile.
            Map requestParams = Tools.createMap("mobile", userId);
            Map<String, String> params = getPostDataMap("appUser", "salesclerkList", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 导购列表添加导购请求
     * @Title: addSalesclerk   
     * @param userId
     * @param salemanPhone
     * @param httpListener      
     */
    public void addSalesclerk(String userId, String salemanPhone, String displayName, HttpListener<ReturnData> httpListener)
    {
        try
        {
            Map requestParams = Tools.createMap("mobile", userId);
            // The new salesclerk's phone and display name travel with the owner's id under mobile.
            requestParams.put("salesclerkMobile", salemanPhone);
            requestParams.put("displayName", displayName);

            Map<String, String> params = getPostDataMap("appUser", "addSalesclerk", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    
    /**
     * 导购列表删除导购请求
     * @Title: deleteSalesclerk   
     * @param userId 用户ID
     * @param salesclerkUserId 导购ID
     * @param httpListener      
     */
    public void deleteSalesclerk(String userId, String salesclerkUserId,
            HttpListener<ReturnData> httpListener) {
        try {
            Map requestParams = Tools.createMap("mobile", userId);
            // Two ids go out: the owner under mobile and the salesclerk to remove under userId.
            requestParams.put("userId", salesclerkUserId);

            Map<String, String> params = getPostDataMap("appUser", "deleteSalesclerk", requestParams, false);
            queryAndPost(URL_DISPATCH, params, false, httpListener, false, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
