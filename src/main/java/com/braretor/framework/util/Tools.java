/*
 * Static Android helpers used across screens: tab highlighting by index or by code, a loading
 * dialog that can't be cancelled, toasts, string shaping for phone numbers, city names and titles,
 * reading a file into bytes, and opening the web view screen on a bundled or remote page. The
 * class holds no state of its own. Preference helpers work in pairs: getCity and saveCity share
 * the "defaultCity" key in the "data" file, and the boolean helpers share a file named after the
 * package.
 */
package com.braretor.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.WebviewActivity;
import com.braretor.asst.common.fragment.DatePickerFragment;
import com.braretor.framework.service.base.EntityService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tools {
	@Deprecated
	@SuppressWarnings("deprecation")
	public static void setCurrentTabStyle(final TabHost host, Resources res) {

		TabWidget tabWidget = host.getTabWidget();
		int count = tabWidget.getTabCount();

		int currentTab = host.getCurrentTab();
		// Walks every tab by index. The selected one gets tab_bg2 and blue title text, and the
		// others get tab_bg1 and deep gray, all at size 14.
		for (int i = 0; i < count; i++) {
			View child = tabWidget.getChildAt(i);

			if (currentTab == i) {
				child.setBackgroundResource(R.drawable.tab_bg2);
				TextView textView = (TextView) child
						.findViewById(android.R.id.title);
				textView.setTextSize(14);
				textView.setTextColor(res.getColorStateList(R.color.blue));
			} else {
				child.setBackgroundResource(R.drawable.tab_bg1);
				TextView textView = (TextView) child
						.findViewById(android.R.id.title);
				textView.setTextSize(14);
				textView.setTextColor(res
						.getColorStateList(R.color.deep_gray));
			}

		}
		// Clears the divider drawable after styling, so no separator is drawn between tabs.
		host.getTabWidget().setDividerDrawable(null);
	}

	public static void setCurrentTabStyle(Resources res,
			Map<String, TextView> TAB_VIEWS, List<String> codeList,
			String currentCode) {
		// Uses tab_bg1 as the normal background and tab_bg2 as the active one, the same pair the
		// TabHost version uses.
		setCurrentTabStyle(res, TAB_VIEWS, codeList, currentCode,
				R.drawable.tab_bg1, R.drawable.tab_bg2);
	}

	public static void setCurrentTabStyle(Resources res,
			Map<String, TextView> TAB_VIEWS, List<String> codeList,
			String currentCode, int normalBg, int activeBg) {
		TextView textView;
		// Only codes in codeList are styled. Each code needs a TextView in TAB_VIEWS, or the null
		// lookup throws on the first setter, and currentCode must be non-null because equals is
		// called on it.
		for (String item : codeList) {
			textView = TAB_VIEWS.get(item);
			if (currentCode.equals(item)) {
				textView.setTextColor(res.getColor(R.color.blue));
				textView.setBackgroundResource(activeBg);
			} else {
				textView.setTextColor(res.getColor(R.color.deep_gray));
				textView.setBackgroundResource(normalBg);
			}
		}
	}

	/**
	 * 创建等待框圈圈
	 *
	 * @param context
	 * @param msg
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		return createLoadingDialog(null, context, msg);
	}

	public static Dialog createLoadingDialog(Activity act, String msg) {
		return createLoadingDialog(act, null, msg);
	}

	public static Dialog createLoadingDialog(Activity act, Context context,
			String msg) {
		// Either argument may be null. An explicit context wins, otherwise the activity is used,
		// so both short overloads end up here.
		if (context == null) {
			context = act;
		}
		// 首先得到整个View
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);

		// 获取整个布局
		LinearLayout loading_lay = (LinearLayout) v
				.findViewById(R.id.loading_lay);
		// Alpha 240 out of 255 leaves the panel background slightly see-through.
		loading_lay.getBackground().setAlpha(240);// 透明度
		// 提示文字
		TextView loading_text = (TextView) v.findViewById(R.id.loading_text);
		loading_text.setText(msg);// 设置加载信息

		// 加载动画
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		spaceshipImage.startAnimation(AnimationUtils.loadAnimation(
				context, R.anim.load_animation));

		// 创建自定义样式的Dialog
		final Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
		loadingDialog.setCancelable(false);// 不可取消
		loadingDialog.setContentView(v);// 设置布局
		return loadingDialog;
	}

	public static Map createMap(Object key, Object value) {
		// Returns a raw, mutable HashMap with one entry, so callers can add more pairs.
		Map map = new HashMap();
		map.put(key, value);
		return map;

	}

	/**
	 * 弹出 msg 消息
	 *
	 * @param msg
	 * @param context
	 */
	public static void showMsg(final String msg, final Context context) {
		final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.show();

	}

	/**
	 * 效验手机号码
	 *
	 * @param mobile
	 * @return
	 */
	public static Boolean checkMobile(final String mobile) {
		// Accepts exactly eleven digits beginning with 1, so a 1 followed by ten digits passes
		// while ten or twelve digits fail. Null and empty strings return false before the regex
		// runs.
		return mobile != null && !mobile.isEmpty() && mobile.matches("^1\\d{10}$");
	}

	/**
	 * 获取用户积分
	 *
	 * @param point
	 * @return
	 */
	public static String getUserPoint(BigDecimal point) {
		// intValue truncates toward zero, so 12.9 gives "12", and null gives "0".
		return point != null ? point.intValue() + "" : "0";
	}

	public static String getCity(Context act) {
		SharedPreferences settings = act.getSharedPreferences("data",
				Activity.MODE_PRIVATE);

		// Returns null until saveCity has stored a value.
		return settings
				.getString("defaultCity", null);
	}
	public static String getCityName(String city) {
		// Keeps the text before the first 市, e.g. 北京市 gives 北京. Without 市 it cuts at 区, but names
		// containing 新区 are cut at 新 so the whole suffix goes, e.g. 浦东新区 gives 浦东. Null or empty
		// input yields "".
		if(!StringUtils.isEmpty(city)){

			if (city.contains("市")){
				String str2 = "\\市";
				String [] strs= city.split(str2);
				city =strs[0];
			}else if(city.contains("区")){
				if (city.contains("新区")){
					String str2 = "\\新";
					String [] strs= city.split(str2);
					city =strs[0];

				}else{
					String str2 = "\\区";
					String [] strs= city.split(str2);
					city =strs[0];
				}
			}
		}else{
			city="";
		}
		return city;
	}

	public static void saveCity(Context act, String cityName) {
		SharedPreferences settings = act.getSharedPreferences("data",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();

		editor.putString("defaultCity", cityName);
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following getCity already sees the new value.
		editor.apply();

	}

	public static byte[] File2byte(File tradeFile){

		byte[] buffer = null;

		try {

			FileInputStream fis = new FileInputStream(tradeFile);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] b = new byte[1024];

			int n;

			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while ((n = fis.read(b)) != -1) {

				bos.write(b, 0, n);

			}

			fis.close();

			bos.close();

			buffer = bos.toByteArray();

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

		// Stays null when the file is missing or a read fails, so callers must check for null.
		return buffer;

	}

	public static String getAsstLocalUrl(String postfix){
		return "file:///android_asset/"+postfix+".html";
	}

	public static void openWXUrl(Context context, String  postfix, int title, Boolean local) {
		final Intent intent = new Intent(context, WebviewActivity.class);
		// title is a string resource id, resolved to text here before it is passed to the web view
		// screen.
		intent.putExtra("title", context.getResources().getString(title));
		// local picks a bundled asset page. Otherwise the address comes from
		// EntityService.getWXUrl, and a null Boolean would throw on unboxing.
		if(local){
			intent.putExtra("link_url", getAsstLocalUrl(postfix));
		}else{
			intent.putExtra("link_url", EntityService.getWXUrl(postfix));
		}

		// NEW_TASK lets a non-activity context, such as the application, start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setButtonEnable(View  button, Boolean isable){
		// A null button is ignored. Clickable and enabled always get the same value.
		if(button != null){
			button.setClickable(isable);
			button.setEnabled(isable);
		}
	}

	public  static void showEmptyImg(Context context,View view,Boolean isshow,int imgSrc,String info){
		// view must contain empty_lay, empty_img and empty_msg. Hiding only toggles the outer
		// layout and leaves the image and text untouched.
		RelativeLayout empty_lay = (RelativeLayout) view.findViewById(R.id.empty_lay);
		if(isshow){
			empty_lay.setVisibility(View.VISIBLE);
			ImageView empty_img = (ImageView) view.findViewById(R.id.empty_img);
			TextView empty_msg = (TextView) view.findViewById(R.id.empty_msg);
			empty_img.setImageDrawable(context.getResources().getDrawable(imgSrc));
			// Blank or null info hides the message line, so only the image shows.
			if (!StringUtils.isBlank(info)) {
				empty_msg.setText(info);
				empty_msg.setVisibility(View.VISIBLE);
			}
			else {
				empty_msg.setVisibility(View.GONE);
			}
		}else{
			empty_lay.setVisibility(View.GONE);
		}
	}

	//时间选择框
	public static void datePicker(Activity  mActivity,TextView timeView){
		DatePickerFragment datePicker = new DatePickerFragment(timeView);
		// Shown through the activity's platform fragment manager under the tag "datePicker".
		datePicker.show(mActivity.getFragmentManager(), "datePicker");


	}

	/**
	 * 获取标题简短信息
	 */
	public static String getTopShortTitle(String title){
		String top_content="";
		int SHORT_TITLE_LENGTH = 18;//标题的最大长度
		if (!StringUtils.isBlank(title)) {
			// Titles longer than 18 characters are cut to 18 and followed by "...", so a
			// 20-character title becomes 21 characters. A blank or null title gives "".
			if (title.length() > SHORT_TITLE_LENGTH) {
				top_content = title.substring(0,SHORT_TITLE_LENGTH) + "...";
			}else{top_content = title;}
		}
		return top_content;
	};

	/**
	 * 获取参数
	 * @param mActivity Activity
	 * @param flagName String
	 * @return Boolean
	 */
	public static Boolean getSharedPreferencesValue(final Activity mActivity, final String flagName) {
		SharedPreferences preference = mActivity.getApplication().getSharedPreferences(mActivity.getPackageName(),
				Activity.MODE_PRIVATE);
		// Flags read true until they are set. They live in a file named after the package,
		// separate from the "data" file used for the city.
		return preference.getBoolean(flagName, true);
	}

	/**
	 * 设置参数
	 * @param mActivity Activity
	 * @param flagName String
	 * @param flag Boolean
	 */
	public static void setSharedPreferencesValue(final Activity mActivity, final String flagName, final Boolean flag) {
		SharedPreferences preference = mActivity.getApplication().getSharedPreferences(mActivity.getPackageName(),
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(flagName, flag);
		// Written with apply, so getSharedPreferencesValue sees the new flag at once.
		editor.apply();
	}
}
