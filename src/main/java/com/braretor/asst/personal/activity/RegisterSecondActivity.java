/*
 * Registration step two: collects the pharmacy's details, a province and city, and an optional
 * license photo, then submits them and opens the main page. The mobile and password arrive as
 * intent extras. The province/city lists come from DataCache or from the server; separateCity
 * splits them into the static cities list and cityMap, and setDefaultCity and the wheel dialog
 * both read from these. A photo taken or picked in onActivityResult becomes tempFileBytes, which
 * the submit handler Base64-encodes into the profile. A submit that passes checkRegister goes to
 * dataCommit, and a successful reply leads to loadNext.
 */
package com.braretor.asst.personal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretor.asst.MainActivity;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.data.CommonService;
import com.braretor.asst.common.enums.UserRegisterType;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.personal.model.City;
import com.braretor.asst.utils.DataCache;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.ui.WheelView;
import com.braretor.framework.util.FileManager;
import com.braretor.framework.util.PhotoUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.ui.LoginEvent;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 注册第二步(完善详细信息)界面
 */
public class RegisterSecondActivity extends BaseTopActivity {
	private TextView check_txt;
	private EditText certText, addressText, storeNameText, nameText;
	private RelativeLayout regist_done;
	private CheckBox default_select_cb;
	private LinearLayout user_agreement, select_city_lay;
	private TextView province_text, city_text;
	private ImageView photo_data, tv_delete;

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private Bitmap bitmap;
	/**
	 * Read only at submit: true sends identity "1" and false sends "2". setClickButton keeps it in
	 * step with userType.
	 */
	private Boolean IS_MANAGER = true;// 默认为经理

	private TextView checkStaff, checkManager;
	private String mobile, cityCode, provinceCode, password;
	

	/**
	 * Set on each photo tap so that the camera result (request code 1) can find the same temp file
	 * again.
	 */
	private String PHOTO_FILE_NAME;// 照片文件名

	/**
	 * Static, so provinces stay loaded for later instances in the same process. separateCity only
	 * runs while this list is empty, which stops entries from being added twice.
	 */
	private static final List<City> cities = new ArrayList<City>();
	/**
	 * Maps a province code (the parentId of its cities) to its sellable cities, kept in server
	 * order. A province with no sellable city has no entry here.
	 */
	private static final HashMap<String, List<City>> cityMap = new HashMap<String, List<City>>();
	private File tempFile = null;// 照片路径文件
	Uri uri;
	private String userType;// 用户角色

	/**
	 * Filled only by setImageBitmap. Submit sends a license image only when this is non-empty, and
	 * deleting the photo sets it back to null.
	 */
	private byte[] tempFileBytes = null;// 待上传图片字节

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_second_layout);
		mContext = this.getApplicationContext();
		mActivity = this;
		mInflater = LayoutInflater.from(this);

		// The extras are read before initUI because the submit handler and loadNext use mobile and
		// password.
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			mobile = intent.getExtras().getString("mobile");
			password = intent.getExtras().getString("password");
		}

		initUI();
		// initUI has already started one load, so two city loads are in flight here.
		loadCityData();

	}

	/**
	 * 页面初始化
	 */
	private void initUI() {
		super.setTopBar(getString(R.string.register_title), true);
		user_agreement = (LinearLayout) findViewById(R.id.user_agreement);
		default_select_cb = (CheckBox) findViewById(R.id.default_select_cb);
		check_txt = (TextView) findViewById(R.id.check_txt);

		checkStaff = (TextView) findViewById(R.id.check_staff);
		checkManager = (TextView) findViewById(R.id.check_manager);

		nameText = (EditText) findViewById(R.id.name);// 姓名
		nameText.setFocusable(true);

		select_city_lay = (LinearLayout) findViewById(R.id.select_city_lay);
		province_text = (TextView) findViewById(R.id.province_text);
		city_text = (TextView) findViewById(R.id.city_text);

		tv_delete = (ImageView) findViewById(R.id.tv_delete);
		photo_data = (ImageView) findViewById(R.id.photo_data);

		storeNameText = (EditText) findViewById(R.id.storeName);// 药房名称
		addressText = (EditText) findViewById(R.id.address);// 详细地址
		certText = (EditText) findViewById(R.id.cert);// 商家经营许可证
		regist_done = (RelativeLayout) findViewById(R.id.regist_done);

		// 用户协议
		user_agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Tools.openWXUrl(getApplicationContext(), "argeement", R.string.register_label_agreement, false);
			}
		});

		// Only a tap changes the label. setChecked does not fire this click listener, so the
		// starting label is set by hand further down.
		default_select_cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 选中否
				if (default_select_cb.isChecked()) {
					check_txt.setText(getString(R.string.register_label_accept));
				} else {
					check_txt.setText(getString(R.string.register_label_check));
				}
			}

		});

		default_select_cb.setChecked(true);

		regist_done.setClickable(true);

		check_txt.setText(getString(R.string.register_label_accept));

		// This is replaced by the setClickButton(manager) call below, so manager is the selected
		// role on first display.
		userType = UserRegisterType.TYPE_STAFF.getCode();
		checkStaff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setClickButton(UserRegisterType.TYPE_STAFF.getCode());

			}
		});
		checkManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setClickButton(UserRegisterType.TYPE_MANAGER.getCode());

			}
		});
		setClickButton(UserRegisterType.TYPE_MANAGER.getCode());
		
		// The loading indicator is shown before validation, so every path that does not reach
		// dataCommit must hide it again.
		regist_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 添加判断
				showLoading();
				PersonalProfileEntity personalProfileEntity = new PersonalProfileEntity();
				personalProfileEntity.setMobile(mobile);
				personalProfileEntity.setRealName(nameText.getText().toString());
				personalProfileEntity.setOrgName(storeNameText.getText().toString());
				personalProfileEntity.setBusinessLicenseNo(certText.getText().toString());
				personalProfileEntity.setProvinceCode(provinceCode);
				personalProfileEntity.setProvinceName(province_text.getText().toString());
				personalProfileEntity.setCityCode(cityCode);
				personalProfileEntity.setCityName(city_text.getText().toString());
				personalProfileEntity.setAddress(addressText.getText().toString());
				personalProfileEntity.setIdentity(IS_MANAGER ? "1" : "2");

				// The bytes are the scaled bitmap produced by setImageBitmap, not the original
				// file.
				if (tempFileBytes != null && tempFileBytes.length > 0) {
					SimpleImageAsstExt simpleImageAsstExt = new SimpleImageAsstExt();
					// 照片Base64编码
					String imageContent = Base64.encodeToString(tempFileBytes, Base64.DEFAULT);
					simpleImageAsstExt.setImageUrl(imageContent);
					personalProfileEntity.setBusinessLicenseImage(simpleImageAsstExt);
				}

				// checkRegister shows its own tip on failure. Only the loading indicator needs
				// undoing here.
				if (checkRegister(personalProfileEntity, default_select_cb.isChecked())) {
					dataCommit(personalProfileEntity);
				} else {
					hideLoading();
				}

			}

		});

		loadCityData();
		initCityListener();
		initPhotoListener();
		//添加注册通知监听，通知登录activity关闭
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendBorcontClose();
				finish();
			}
		});
	}
	
	/**
	 * Sends a broadcast with the LoginEvent close-login-window action and no extras.
	 */
	private void sendBorcontClose(){
		Intent intent = new Intent();        
		intent.setAction(LoginEvent.FLAG_CLOSE_LOGIN_WINDOW);   
		sendBroadcast(intent); 
	}

	@SuppressLint("NewApi")
	private void setClickButton(String methodCode) {
		userType = methodCode;
		if (UserRegisterType.TYPE_STAFF.getCode().equals(methodCode)) {// 员工
			IS_MANAGER = false;

			checkStaff.setBackground(getResources().getDrawable(R.drawable.tab_left_blue));
			checkStaff.setTextColor(getResources().getColor(R.color.white));

			checkManager.setBackground(getResources().getDrawable(R.drawable.tab_right_white));
			checkManager.setTextColor(getResources().getColor(R.color.blue));

		} else {
			IS_MANAGER = true;

			checkStaff.setBackground(getResources().getDrawable(R.drawable.tab_left));
			checkStaff.setTextColor(getResources().getColor(R.color.blue));

			checkManager.setBackground(getResources().getDrawable(R.drawable.tab_right_bule));
			checkManager.setTextColor(getResources().getColor(R.color.white));

		}

	}

	/**
	 * 验证注册信息
	 * 
	 * @param personalProfileEntity
	 * @return
	 */
	public boolean checkRegister(PersonalProfileEntity personalProfileEntity, Boolean isChecked) {

		// The checks run in a fixed order: name, store name, city code, address, license number,
		// then agreement. Only the first failing check shows a tip. The city check uses the code,
		// not the shown text, so a province chosen without a city still fails. The photo is never
		// required.
		boolean flag = false;
		if (StringUtils.isBlank(personalProfileEntity.getRealName())) {
			tips(getString(R.string.register_hint_name));
		} else if (StringUtils.isBlank(personalProfileEntity.getOrgName())) {
			tips(getString(R.string.register_hint_storename));
		} else if (StringUtils.isBlank(personalProfileEntity.getCityCode())) {
			tips(getString(R.string.register_hint_city));
		} else if (StringUtils.isBlank(personalProfileEntity.getAddress())) {
			tips(getString(R.string.register_hint_address));
		} else if (StringUtils.isBlank(personalProfileEntity.getBusinessLicenseNo())) {
			tips(getString(R.string.register_hint_cert));
		} else if (!isChecked) {
			tips(getString(R.string.register_alert_agreement));
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 提交注册信息
	 * 
	 * @param personalProfileEntity
	 */
	public void dataCommit(final PersonalProfileEntity personalProfileEntity) {
		// The server reply decides the outcome. On success the photo references are dropped and
		// the bitmap is recycled before moving on. On a rejected reply the server's message is
		// shown when present, otherwise a generic failure text. A network failure always shows the
		// generic text.
		new LoginService(mContext).saveOrgDetail(personalProfileEntity, new HttpListener<ReturnData>() {
			@Override
			public void onSucceed(int what, Response<ReturnData> response) {
				ReturnData returnData = response.get();
				if (StringUtils.checkReturnData(returnData)) {
					if (tempFile != null) {
						tempFile = null;
					}
					if (bitmap != null && !bitmap.isRecycled()) {
						photo_data.setImageDrawable(null);
						bitmap.recycle();
						bitmap = null;
					}
					tips(RegisterSecondActivity.this.getString(R.string.submit_data_success));
					loadNext(personalProfileEntity.getMobile(), password);
				} else {
					if (!StringUtils.isBlank(returnData.getMsg())) {
						hideLoading();
						tips(returnData.getMsg());
					} else {
						hideLoading();
						tips(RegisterSecondActivity.this.getString(R.string.submit_data_fail));
					}
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
				hideLoading();
				tips(RegisterSecondActivity.this.getString(R.string.submit_data_fail));
			}
		});
	}

	/**
	 * 提交成功后进入主页
	 */
	public void loadNext(String mobile, String password) {
		// The start-page preference is set to false before MainActivity starts.
		// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing MainActivity in the task.
		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Tools.setSharedPreferencesValue(this, MainActivity.FLAG_SHOW_START_PAGE, false);
		startActivity(intent);
	}

	// 启动手机相册监听
	private void initPhotoListener() {
		photo_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A fresh name is made on every tap, so each capture gets its own temp file.
				PHOTO_FILE_NAME = getPhotoFileName();
				PhotoUtils.fetchImage(mActivity, PHOTO_FILE_NAME, getString(R.string.user_alert_upload_photo));
			}
		});
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A null Uri restores the upload placeholder and drops the pending image bytes.
				setImageBitmap(null);
			}
		});

	}

	/**
	 * 文件名
	 * 
	 * @return
	 */
	private String getPhotoFileName() {
		// Prefixes the current millisecond time. For example, 123 gives "123temp_photo.jpg".
		return System.currentTimeMillis() + "temp_photo.jpg";
	}

	/**
	 * Request code 1 is the camera: the photo is read back from the temp file named earlier.
	 * Request code 2 is the gallery: the photo comes from the returned Uri. A cancelled result
	 * leaves the current photo unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 1:// 相机获取
				if (PhotoUtils.hasSdcard()) {
					tempFile = FileManager.getPhotoTmpFile(PHOTO_FILE_NAME);
					uri = Uri.fromFile(tempFile);
					setImageBitmap(uri);
				} else {
					Toast.makeText(this, getString(R.string.user_alert_sdcard_alert), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:// 相册获取
				if (data != null) {
					// 处理4.4以后发生变化的方式
					if (PhotoUtils.isKitKat()) {
						uri = data.getData();
						tempFile = new File(PhotoUtils.getPath(this, uri));
						setImageBitmap(uri);
					} else {
						uri = data.getData();
						tempFile = new File(PhotoUtils.getPath(this, uri));
						setImageBitmap(uri);
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 设置证照图片
	 * 
	 * @param uriPath
	 */
	public void setImageBitmap(Uri uriPath) {
		if (uriPath != null) {
			// If decoding returns null, the previous image and tempFileBytes are left in place.
			bitmap = PhotoUtils.getZoomBitmapForBiz(getApplicationContext(), uriPath);
			if (bitmap != null) {
				photo_data.setImageDrawable(null);
				photo_data.setImageBitmap(null);
				photo_data.setImageBitmap(bitmap);
				photo_data.setTag(bitmap);
				// Only these bytes go into the submit. tempFile is cleared right after, so the
				// file is not kept.
				tempFileBytes = PhotoUtils.bitmap2Bytes(bitmap);
				tempFile = null;// 释放文件引用
			}

		} else {
			// A null Uri resets the view to the placeholder and clears both the file and the
			// bytes.
			photo_data.setImageDrawable(getResources().getDrawable(R.drawable.upload));
			tempFile = null;
			tempFileBytes = null;
		}

	}

	/**
	 * 初始化省市弹框
	 */
	private void initCityListener() {
		// 选择省市
		select_city_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 使用自定义的控件Wheelview，实现省市级联分类
				// 获取控件的布局

				final View outerView = mInflater.inflate(R.layout.province_city_wheel_view, null);
				// 加载布局中定义的组件
				final WheelView provinceView = (WheelView) outerView.findViewById(R.id.province);
				final WheelView cityView = (WheelView) outerView.findViewById(R.id.city);
				// 省份名称列表
				ArrayList<String> list = new ArrayList<String>();
				// Province names are listed in the same order as cities, so a wheel position maps
				// back to cities by position minus one.
				for (City city : cities) {
					list.add(city.getName());
				}
				provinceView.setItems(list);

				// The city wheel starts with the first province's cities. getCityStrings takes a
				// 1-based index, so 1 means cities.get(0).
				if (cities.size() > 0) {
					cityView.setItems(getCityStrings(1));
					cityView.setSeletion(0);
				}
				// 设置默认城市
				String defaultCityName = Tools.getCity(mContext);
				// Scans every province and each of its cities for the saved name. Each match moves
				// the wheels and saves the name again, so the last match wins.
				int i = 0;
				if (defaultCityName != null) {
					for (String string : list) {
						if (defaultCityName.equals(string)) {
							provinceView.setSeletion(i);
							Tools.saveCity(mContext, string);
						}
						ArrayList<String> lis = getCityStrings(i + 1);
						int j = 0;
						for (String st : lis) {
							if (defaultCityName.equals(st)) {
								provinceView.setSeletion(i);
								cityView.setItems(lis);
								cityView.setSeletion(j);
								Tools.saveCity(mContext, st);
							}
							j++;
						}
						i++;
					}
				}

				// The wheel reports a 1-based selectedIndex, which goes straight to
				// getCityStrings. The city wheel then goes back to its first entry.
				provinceView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
					@Override
					public void onSelected(int selectedIndex, String item) {
						ArrayList<String> list = getCityStrings(selectedIndex);
						cityView.setItems(list);
						cityView.setSeletion(0);
					}
				});
				new AlertDialog.Builder(mActivity, AlertDialog.THEME_HOLO_LIGHT).setTitle(getString(R.string.address_select_provice)).setView(outerView).setNegativeButton(getString(R.string.btn_close), null)
						.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (cities.size() > 0) {
									// getPostion is 1-based. For example, position 3 reads
									// cities.get(2).
									provinceCode = cities.get(provinceView.getPostion() - 1).getCode();
									province_text.setText(provinceView.getSeletedItem());
									// A province without sellable cities has no list in cityMap and leaves no city chosen.
									City city = cityMap.get(provinceCode) == null ? null : cityMap.get(provinceCode).get(cityView.getPostion() - 1);
									cityCode = city != null ? city.getCode() : null;

									city_text.setText(cityView.getSeletedItem());
								}
							}
						}).show();
			}
		});
	}

	/**
	 * 数据加载
	 */
	private void loadCityData() {
		// Cached data is used when available, which skips the request. Otherwise the full list is
		// fetched and cached. Either way the default city is applied after the lists are split.
		showLoading();
		if (DataCache.getCityList().isEmpty()) {
			CommonService commonService = new CommonService(mContext);
			commonService.getAllCityList(new HttpListener<ReturnData>() {
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();
					ReturnData returnData = response.get();
					if (StringUtils.checkReturnData(returnData)) {
						List<City> cityList = returnData.getBeanList(City.class);

						// Both loads started at creation answer here; only the first one fills the lists.
						if (DataCache.getCityList().isEmpty()) {
							DataCache.addAllCities(cityList);
						}
						// 给省市数据分类
						if (cities.isEmpty()) {
							separateCity(cityList);
						}
						setDefaultCity();
					}
				}

				@Override
				public void onFailed(int what, String url, Object tag, CharSequence error, int resCode, long ms) {
					// On failure, cities stays empty, so the dialog shows no provinces and
					// confirming it sets nothing.
					hideLoading();
				}
			});
		} else {
			if (cities.isEmpty()) {
				separateCity(DataCache.getCityList());
			}
			setDefaultCity();
			hideLoading();
		}

	}

	/**
	 * 设置默认城市
	 */
	private void setDefaultCity() {
		// First a province whose name, after Tools.getCityName, equals the saved name selects that
		// province and its first city. Then an exact match in any province's city list selects
		// that city. Later matches overwrite earlier ones.
		ArrayList<String> list = new ArrayList<String>();
		for (City city : cities) {
			list.add(city.getName());
		}

		String defaultCityName = Tools.getCity(mContext);
		int i = 0;
		if (defaultCityName != null) {
			for (String string : list) {
				if (defaultCityName.equals(Tools.getCityName(string))) {
					province_text.setText(string);

					provinceCode = cities.get(i).getCode();

					// A province with no sellable cities has no list in cityMap, so no city is chosen.
					if (cityMap.get(provinceCode) != null) {
						City city = cityMap.get(provinceCode).get(0);
						cityCode = city.getCode();
						city_text.setText(city.getName());
					}
				}
				// Uses i + 1 because getCityStrings is 1-based. The list comes from the same
				// cityMap entry used for the match below, so that lookup cannot be null when lis
				// is non-empty.
				ArrayList<String> lis = getCityStrings(i + 1);
				int j = 0;
				for (String st : lis) {

					if (defaultCityName.equals(st)) {
						province_text.setText(string);
						provinceCode = cities.get(i).getCode();
						city_text.setText(st);
						cityCode = cityMap.get(provinceCode).get(j).getCode();
					}
					j++;
				}
				i++;
			}
		}
	}

	/**
	 * 分离市级数据
	 * 
	 * @param cityList
	 */
	private void separateCity(List<City> cityList) {
		// Keeps only entries with isSale equal to 1. An entry whose parentId is "0" becomes a
		// province; any other entry is grouped under its parentId. A city is reachable only if its
		// parentId equals a province's code, since getCityStrings looks up cityMap by province
		// code.
		for (City city : cityList) {
			// 是否可以售卖区域
			if (city.getIsSale() == 1) {
				// "0" 是省份
				if ("0".equals(city.getParentId())) {
					cities.add(city);
				} else {
					List<City> cc = cityMap.get(city.getParentId());
					if (cc == null) {
						cc = new ArrayList<City>();
						cityMap.put(city.getParentId(), cc);
					}
					cc.add(city);
				}
			}
		}

	}

	/**
	 * 获取城市名称
	 * 
	 * @param selectedIndex
	 * @return
	 */
	private ArrayList<String> getCityStrings(int selectedIndex) {
		// selectedIndex must be between 1 and cities.size(); index 0 or one past the end makes
		// cities.get throw. For example, 1 returns the city names of the first province. A
		// province with no cityMap entry gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		City city = cities.get(selectedIndex - 1);
		List<City> cc = cityMap.get(city.getCode());

		if (cc != null) {
			for (City st : cc) {
				list.add(st.getName());
			}
		}
		return list;
	}

}
