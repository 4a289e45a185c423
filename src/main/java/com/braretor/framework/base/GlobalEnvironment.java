/*
 * The app-wide Application. onCreate saves the application context in a static field, initializes
 * NoHttp, registers ConnectionChangeReceiver for connectivity changes and initializes JPush. The
 * instance holds the logged-in user, password and current network type for the whole process.
 * Static accessors such as getEnv and getUserToken read the saved context, so they only work after
 * onCreate has run.
 */
package com.braretor.framework.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.braretor.asst.R;
import com.braretor.framework.UpdateService;
import com.braretor.framework.util.StringUtils;
import com.yolanda.nohttp.NoHttp;

/** 
* @ClassName GlobalEnvironment 
 */
public class GlobalEnvironment extends Application{
	public static boolean isCheckUpdate = false;
	/**
	 * Each constant resolves its tip from string resources through getAppContext, so getTips needs
	 * onCreate to have run.
	 */
	public static enum  NetworkType{
		MOBILE {
			@Override
			public String getTips() {
				return getAppContext().getResources().getString(R.string.mobile_network);
			}
		},WIFI{
			@Override
			public String getTips() {
				return getAppContext().getResources().getString(R.string.wifi_network);
			}
		},DISCONNECT{
			@Override
			public String getTips() {
				return getAppContext().getResources().getString(R.string.disable_network);
			}
		};
		
		public abstract String getTips();
	} 
	ConnectivityManager manager;
	private static Context appContext;
	private ConnectionChangeReceiver networkReceiver;
	/**
	 * Null until the receiver handles its first broadcast.
	 */
	private NetworkType networkType;
	private String password;//登录密码
	private User user;
	public static GlobalEnvironment getEnv() {
		// The cast holds because getApplicationContext returns this Application instance. The
		// method returns null before onCreate.
		return  (GlobalEnvironment)appContext;
	}
	
	
	public void onCreate() {		
		super.onCreate();
		// Set first because the receiver and the NetworkType tips both read it.
		appContext = getApplicationContext();
		//初始化NoHttp
		NoHttp.init(this); 
		GlobalEnvironment.isCheckUpdate = true;
		//注册网络状态多播
		networkReceiver = new ConnectionChangeReceiver();
		registerReceiver(networkReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		JPushInterface.setDebugMode(false);
		JPushInterface.init(getApplicationContext());
	}

	public static Context getAppContext() {
		return appContext;
	}

	public boolean checkNetworkState() {
		boolean flag = false;
		// 得到网络连接信息
		manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// 去进行判断网络是否连接
		if (manager.getActiveNetworkInfo() != null) {
			// False when there is no active network, or when the active network reports that it is
			// not available.
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}


	public NetworkType getNetworkType() {
		return networkType;
	}
	public void setNetworkType(NetworkType networkType) {
		this.networkType = networkType;
	}
	public User getLoginUser() {
		return user;
	}


	public void setUser(User user) {
		this.user = user;
	}
	
	
	public String getPassword() {
		return password;
	}


	public void setPassword(String password) {
		this.password = password;
	}

    //启动服务
	public void startService(){
		Intent intent=new Intent(this, UpdateService.class);
		startService(intent);
	}

	/**
	 * 获取手机设备号（没有权限的不显示）
	 * @return
	 */
	public String getPhoneDeviceId(){
		// Returns "" if getting the device id throws, for example without phone-state permission.
		// getDeviceId itself may also return null.
		String deviceId="";
		try{
		    TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			deviceId=tm.getDeviceId();
		}catch(Exception e){
			e.printStackTrace();
		}
		return deviceId;	
	}

	public static String getUserToken() {
	    // Returns "temp" when no user is logged in or the user's token is blank.
	    String token = "temp";
        User user = GlobalEnvironment.getEnv().getLoginUser();
        if(user != null && !StringUtils.isBlank(user.getToken())) {
            token = user.getToken();
        }
		return token;
	}
}
