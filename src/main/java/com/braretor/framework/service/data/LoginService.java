/*
 * Sends the login, verification-code, registration and password-reset requests. Each method first
 * puts its fields into a map. getPostDataMap then turns that map, with empty action and method and
 * no encryption, into a request map holding the JSON as "data". queryAndPost sends it as
 * non-cancelable and without a loading indicator, and the result goes to the listener. If building
 * the map throws, the stack trace is printed, nothing is sent and the listener is never called.
 */
package com.braretor.framework.service.data;

import android.content.Context;

import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.base.EntityService;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LoginService extends EntityService{


    public LoginService(Context mcontext) {
        super(mcontext);
    }

    /**
     * 登录请求
     * @param UserName
     * @param Password
     * @param requestForm
     * @param listener
     */
    public void login(String UserName,String Password,String requestForm,HttpListener<ReturnData> listener){
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("requestForm", requestForm);
            param.put("userName", UserName);
            // In verification-code login, the Password argument carries the code, so it is sent as
            // verifyCode instead of password.
            if(Constants.ASST_LOGIN_APP_VERIFYCODE.equals(requestForm)){
                param.put("verifyCode",Password);
            }else {
                param.put("password", Password);
            }
            Map<String, String> map = getPostDataMap("", "", param, false);
            queryAndPost(URL_LOGIN, map, false, listener, false, false);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }



    /**
     * @param mobile
     * @param verifyType 0注册 1
     * @param listener
     */
    public void sendVerifyCode(String mobile, String verifyType, HttpListener<ReturnData> listener) {
        try {
            // The map started by Tools.createMap is then extended with put, so it has to be
            // mutable.
            Map<String, Object> param= Tools.createMap("mobile",mobile);
            param.put("verifyType",verifyType);
            // Registration codes also send requestForm "3", the value the register method's doc
            // gives for verification-code registration.
            if(Constants.VALIDATE_CODE_TYPE_REGISTER.equals(verifyType)){
                param.put("requestForm","3");
            }
            Map<String, String> map = getPostDataMap("", "", param, false);
            queryAndPost(URL_SEND_VERIFYCODE, map, false, listener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证 验证码
     * @param mobile
     * @param verifyCode
     * @param listener
     */
    public void validateVerifyCode(String mobile,String verifyCode,HttpListener<ReturnData> listener){
        try {
            Map<String, Object> param= Tools.createMap("mobile",mobile);
            param.put("verifyCode",verifyCode);
            Map<String, String> map = getPostDataMap("", "", param, false);
            queryAndPost(URL_VALIDATE_VERIFYCODE, map, false, listener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 注册
     * @param requestForm 3,验证码，1，密码
     * @param userName
     * @param verifyCode
     * @param password
     * @param listener
     */
    public void register(String requestForm,String userName,String verifyCode,String password,HttpListener<ReturnData> listener){
        try{
            // All four fields are put whatever requestForm is. org.json's put drops a key whose
            // value is null, so null fields are left out of the JSON.
            Map<String,Object> param=new HashMap<>();
            param.put("requestForm",requestForm);
            param.put("userName",userName);
            param.put("verifyCode",verifyCode);
            param.put("password",password);
            Map<String,String> datas=getPostDataMap("","",param,false);
            queryAndPost(URL_REGISTER,datas,false,listener,false,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注册第二步
     * @param data
     * @param listener
     */
    public void saveOrgDetail(PersonalProfileEntity data,HttpListener<ReturnData> listener){
        try{
            // With no map given, the JSON sent is the Gson form of the profile entity on its own.
            Map<String,String> datas=getPostDataMap("","",null,false,data);
            queryAndPost(URL_REGISTER_SAVE_DETAIL,datas,false,listener,false,false);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * restType chooses the fields. The old-password type sends oldPassword and newPassword, and
     * the modify type sends only newPassword. Any other value sends only verifyCode. mobile and
     * restType are always included.
     */
    public void resetPass(String restType,String mobile,String oldPass,String newPass,String verCode,HttpListener<ReturnData> listener) {
        try {
            Map<String, Object> params= new HashMap<>();
            params.put("restType",restType);
            params.put("mobile",mobile);
            //1验证码，2原密码
            if(Constants.RESET_PASSWORD_TYPE_OLD_PASSWORD.equals(restType)){
                params.put("oldPassword",oldPass);
                params.put("newPassword",newPass);
            }else if(Constants.RESET_PASSWORD_TYPE_PASSWORD_MODIFY.equals(restType)){
                params.put("newPassword",newPass);
            }else {
                params.put("verifyCode",verCode);
            }
            Map<String, String> maps = getPostDataMap("", "", params, false);
            queryAndPost(URL_RESET_PASS, maps, false, listener, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
