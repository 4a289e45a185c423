/*
 * Base class for activities, giving them toasts, a loading dialog, a dial-support phone action,
 * Baidu statistics hooks in onResume and onPause, and log collection in onCreate. The static flags
 * and image viewers are shared by every subclass. Many activities can be closed together: regrst
 * registers each activity's finishAppReceiver for the "close.many.activity" action, and
 * closeActivity broadcasts that action, so every registered activity calls finish.
 */
package com.braretor.framework.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.braretor.asst.R;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.ui.OnViewImage;
import com.braretor.framework.util.LogCollector;
import com.braretor.framework.util.Tools;

/**
 * 所有Activity的公共类，定义一些基础的公共方法 
 * @ClassName BaseActivity 
 *
 */
public class BaseActivity extends Activity {

	private static final String TAG = "LANKR_ACTIVITY";
	/**
	 * Static, so a value set by one activity is seen by every other activity.
	 */
	public static boolean car_tips_need_load=false;//如果为true进入购物车页，则去加载dropdownview
	public static boolean order_tips_need_load=false;//如果为true，则去加载订单的错误提示框信息
	protected static Gson gson = new Gson();
	public static OnViewImage imageZoom = new OnViewImage();
	public static OnViewImage imageDisZoom;
	static{
		imageZoom.setOutSideHide(!imageZoom.isShowing());
		imageDisZoom=new OnViewImage();
		imageDisZoom.setOutSideHide(false);
	}
	
	private Dialog dialog ;
	/**
	 * Starts as "", so the first call with a non-empty message creates the dialog.
	 */
	private String dialogMsg = "";
	

	
	protected BroadcastReceiver finishAppReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
              finish();
		}
	};


	protected DisplayMetrics getDisplayMetrics(){
		return getResources().getDisplayMetrics();
	}	

	public void tips(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT);
		toast.show();
	}	
	
	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void hideLoading(int id) {
		View loadView = findViewById(id);
			if(loadView != null) {
				loadView.setVisibility(View.GONE);
			}

	}
	
	protected <T extends View> T castFromContentView(int id, Class<T> clazz) {
		return clazz.cast(findViewById(id));
	}
	
	public  String nullFilterValue(String value){
		if(value==null){
			return "";
		}
		return value;
	}
	
	public void backHistory(View view){
		onBackPressed();
	}
	
	public void showLoading() {
		showLoading(getResources().getString(R.string.show_loading));
	}

	public void showLoading(String msg) {
        // Builds a new dialog only when the message changes. Repeated calls with the same text
        // reuse the same dialog.
        if(!msg.equals(dialogMsg)) {
			dialog = Tools.createLoadingDialog(this, msg);
		}
		dialogMsg = msg ;
		// Does not show the dialog while the activity is finishing, because its window is going
		// away.
		if (!isFinishing()) {
			dialog.show();
		}
	}

	public void hideLoading() {
		// Null until the first showLoading, so hiding before any show does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * @Title: phone 
	 * @Description: 进入拨打电话界面 
	 */
	public void phone(View view) {
		if (isTelephonyEnabled()) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+getResources().getString(R.string.phone_number)));
			// NEW_TASK lets the dial screen start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    startActivity(intent);
		} else {
			tips(getResources().getString(R.string.not_phone_service));
		}
	}

	/**
	 * 判断设备是否支持电话功能
	 */
	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Devices whose phone type is PHONE_TYPE_NONE cannot dial, so phone shows a tip for
			// them instead.
			if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				return true;
		    }
		}
		return false;
	}
	
	
	public void log(String info) {
		Log.i(TAG, info);
	}
	
	public boolean isNetWorkOk(){
		// True only on Wi-Fi. Mobile data and a null type both give false.
		return GlobalEnvironment.getEnv().getNetworkType()==GlobalEnvironment.NetworkType.WIFI;
	}
	
	/**
	 * 注册关闭页面的广播接收器
	 * @param activity
	 */
	public void regrst(Activity activity){
		IntentFilter filter = new IntentFilter();
		filter.addAction("close.many.activity");
		// Registers on the given activity, so that activity is the one whose context owns the
		// receiver.
		activity.registerReceiver(finishAppReceiver,filter);
	}
	
	
	/**
	 * 发送关闭页面的广播
	 */
	public void closeActivity() {
		Intent intent = new Intent();
		intent.setAction("close.many.activity");
		// Every activity registered through regrst finishes, including the sender if it registered
		// too.
		sendBroadcast(intent);// 和广播接收器的方法十分相似
	}
	
	
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	};
	   
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState means super.onCreate gets no saved state to
		// restore.
		super.onCreate(null);
		// 开启生命周期监控日志
		LogCollector.upload(getApplicationContext(), "YOUR_LOG_COLLECTOR_KEY", null);
	}
}
