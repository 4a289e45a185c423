/*
 * Hosts the home screen behind a splash image and an optional three-page guide. onCreate registers
 * two receivers and calls initView, which leaves only the splash visible and then binds the bottom
 * bar and loads home, either at once or two seconds later through lunchhandler. A
 * FLAG_BROADCAST_SHOW_GUID broadcast hides the splash and shows either the guide or the main
 * layout, depending on the FIRST_IN_KEY preference, and finishing the guide sets that preference
 * to false. Back must be pressed twice within two seconds to quit, and the static isForeground
 * flag follows onResume and onPause.
 */
package com.braretor.asst;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.braretor.asst.home.activity.MainBottomActivity;
import com.braretor.asst.order.data.OrderInvoiceUtils;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.asst.utils.DataCache;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.ui.CirclePageIndicator;
import com.braretor.framework.util.Tools;
import com.braretor.framework.util.UpDataTools;

import java.util.ArrayList;

public class MainActivity extends MainBottomActivity implements View.OnClickListener {
	public static final String FIRST_IN_KEY = "first_in";
	public static final String FLAG_SHOW_START_PAGE = "FLAG_SHOW_START_PAGE";
	public static final String FLAG_BROADCAST_SHOW_GUID = "FLAG_BROADCAST_SHOW_GUID";
	private FrameLayout content_fragment;
	private ImageView start_page;
	private RelativeLayout main;
	private ViewPager home_guid;
	private CirclePageIndicator indicator;
	private LayoutInflater mInflater;
	/**
	 * Set to true in onCreate; needLogin starts a login only while this is true and no user is
	 * logged in.
	 */
	private Boolean firstLoad = false;
	private ArrayList<ImageView> mViewList = new ArrayList<ImageView>();
	/**
	 * Used only so needLogin can call login() on it.
	 */
	private LoginEvent auto_click_listener = new LoginEvent() {
		public boolean needLogin(){
			return true;
		}
		@Override
		public void eventClick(View v) {

		}
	};	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		firstLoad = true;
		// onDestroy unregisters both mMessageReceiver and receiveBroadCastShowGuid without
		// checking, so both are registered here.
		registerMessageReceiver();
		receiveBroadCastShowGuid = new ReceiveBroadCastShowGuid();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(FLAG_BROADCAST_SHOW_GUID);
		registerReceiver(receiveBroadCastShowGuid,localIntentFilter);
		initView();
	}
	
	/**
	 * Posted from initView when the start page is to be shown. It does the same setup as the
	 * immediate path, and it also runs the update check, but only while
	 * GlobalEnvironment.isCheckUpdate is true; it then clears the flag so the check is not
	 * repeated while the flag stays false.
	 */
	public class lunchhandler implements Runnable{
		@Override
		public void run() {
			bindBottomEvent();
			initLoadHome();
			if (GlobalEnvironment.isCheckUpdate){
				updateApk();
				GlobalEnvironment.isCheckUpdate = false;
			}
		}
	}
	
	public class ReceiveBroadCastShowGuid extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			callbackShowContent();
		}
	}
	
	/**
	 * The splash is hidden in both branches. A new guide adapter is attached each time the
	 * broadcast arrives.
	 */
	public void callbackShowContent(){
		start_page.setVisibility(View.GONE);
		if(Tools.getSharedPreferencesValue(MainActivity.this, FIRST_IN_KEY)) {
			main.setVisibility(View.GONE);
			indicator.setVisibility(View.VISIBLE);
			home_guid.setVisibility(View.VISIBLE);
			GuidAdatper adapter = new GuidAdatper();
			home_guid.setAdapter(adapter); 
			indicator.setViewPager(home_guid);
		} else {
			main.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The FLAG_SHOW_START_PAGE value read here is the one left by an earlier launch, because it is
	 * set to true only at the end of this method. A launch that reads false loads home at once. A
	 * launch that reads true waits two seconds. main stays hidden until callbackShowContent or the
	 * guide's last page shows it.
	 */
	public void initView() {
		super.initView("home");
		start_page = (ImageView)findViewById(R.id.start_page);
		home_guid = (ViewPager)findViewById(R.id.home_guid);
		indicator = (CirclePageIndicator)findViewById(R.id.indicator);
		main = (RelativeLayout)findViewById(R.id.main);
		content_fragment = (FrameLayout)main.findViewById(R.id.content_fragment);
		start_page.setVisibility(View.VISIBLE);
		home_guid.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
		main.setVisibility(View.GONE);
		if(Tools.getSharedPreferencesValue(this, FLAG_SHOW_START_PAGE)) {
			// A Handler created here posts to this thread's looper, so lunchhandler runs on the UI
			// thread.
			Handler handler = new Handler();
			handler.postDelayed(new lunchhandler(), 2000);
		} else {
			bindBottomEvent();
			initLoadHome();
		}
		Tools.setSharedPreferencesValue(this, FLAG_SHOW_START_PAGE, true);
	}
	
	public void bindBottomEvent() {
		super.bindEvent();
		super.loadData();
	}
	
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void initLoadHome() {
		needLogin();
		super.loadHome();
	}
	
	private long exitTime = 0;
	/**
	 * Because exitTime starts at 0, the first press always shows only the toast. Example: a press
	 * at 10000 ms sets exitTime to 10000. A press at 11500 (difference 1500) exits. A press at
	 * 12500 (difference 2500) shows the toast again and resets exitTime.
	 */
	public void exit(){
		if ((System.currentTimeMillis() - exitTime) > 2000){
			Toast.makeText(getApplicationContext(), getString(R.string.click_logout), Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Ends the whole process with System.exit after popping the back stack, rather than
			// finishing the activity.
			getFragmentManager().popBackStack();
			System.exit(0);
		}  
	}
	
	private void needLogin(){
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if (user == null && firstLoad){
			auto_click_listener.login();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent intent) {
		// Invoice results go to OrderInvoiceUtils before the base class handles them.
		OrderInvoiceUtils.onActivityResult(requestCode, resultCode,intent, this, getApplicationContext());
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private void updateApk(){
		new UpDataTools().UpDataToolsType(MainActivity.this);
	}
	
	public static final String MESSAGE_RECEIVED_ACTION = "com.braretor.asst.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Each page's inflated view is returned as its own key object. That is why isViewFromObject
	 * compares by identity and destroyItem removes the object as a view.
	 */
	private class GuidAdatper extends PagerAdapter {

		private int[] res;

		GuidAdatper() {
			res = new int[] { R.drawable.home_0, R.drawable.home_1, R.drawable.home_2 };
		}

		@Override
		public int getCount() {
			return res.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent and then added to the container by hand, because
			// PagerAdapter expects instantiateItem to add its view.
			View view = getInflater().inflate(R.layout.main_guid_layout, null);
			View in = view.findViewById(R.id.step_in);
			// Only the last page shows step_in. Tapping it shows main and sets FIRST_IN_KEY to
			// false, so later guide broadcasts go straight to main.
			if(position == res.length-1) {
				in.setVisibility(View.VISIBLE);
				in.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						start_page.setVisibility(View.GONE);
						home_guid.setVisibility(View.GONE);
						indicator.setVisibility(View.GONE);
						main.setVisibility(View.VISIBLE);
						Tools.setSharedPreferencesValue(MainActivity.this, FIRST_IN_KEY, false);
					}
				});
			}
			ImageView image = (ImageView)view.findViewById(R.id.guid_image);
			image.setBackgroundResource(res[position]);
			container.addView(view);
			return view;
		}
	}
	
    /**
     * Static, so it reflects whichever MainActivity instance resumed or paused last; it is true
     * only between onResume and onPause.
     */
    public static boolean isForeground = false;
    @Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		JPushInterface.onResume(this);
		DataCache.initCityData(getApplicationContext());
	}
	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		JPushInterface.onPause(this);
	}
	@Override
	protected void onDestroy() {
        isForeground = false;
        unregisterReceiver(mMessageReceiver);
        unregisterReceiver(receiveBroadCastShowGuid);
        super.onDestroy();
    }
	
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			}
		}
	}
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		  IntentFilter filter = new IntentFilter();
		  filter.setPriority(1000);
		  filter.addAction(MESSAGE_RECEIVED_ACTION);
		  registerReceiver(mMessageReceiver, filter);
	}
	
	private MessageReceiver mMessageReceiver;

	private ReceiveBroadCastShowGuid receiveBroadCastShowGuid;
}
