/*
 * Shows and saves the signed-in user's profile: name, store, province and city, address, license
 * number, role, portrait and license photo. onCreate builds the views, then loadCityData fills the
 * static province list and the map of sale cities by parent id from DataCache or the server, picks
 * a default place from the saved city, and calls loadData, which requests the profile and binds
 * every handler. Photo taps set isUserImg and start a pick; onActivityResult then turns camera,
 * gallery and crop results into byte arrays. Submit builds a profile entity, checks it with
 * checkRegister and posts it through dataCommit, which clears the static city lists and closes the
 * screen on success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.common.data.CommonService;
import com.braretor.asst.common.enums.UserRegisterType;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.model.SimpleImageAsstExt;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.asst.personal.model.City;
import com.braretor.asst.ui.CircleImageView;
import com.braretor.asst.utils.DataCache;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.ui.WheelView;
import com.braretor.framework.util.FileManager;
import com.braretor.framework.util.ImageUtils;
import com.braretor.framework.util.PhotoUtils;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 完善个人资料
 */
public class PersonalCompleteInfoActivity extends BaseTopActivity {
	private RelativeLayout btn_submit;
	private LayoutInflater mInflater;
	private TextView checkStaff, checkManager;
	private EditText nameText, contactText, storeNameText, addressText,
			certText;
	private ImageView photo_data , tv_delete;
	/**
	 * Codes of the chosen province and city, set by setDefaultCity, by the profile reply and by
	 * the picker's OK button, and sent with the form; province_text and city_text hold the
	 * matching names.
	 */
	private String provinceCode, cityCode;
	/**
	 * Temp file names made when a photo tap starts a pick; the camera result (request code 1)
	 * reads the file back by the same name, 1 for the portrait and 2 for the license.
	 */
	private String PHOTO_FILE_NAME1, PHOTO_FILE_NAME2;
	private Context context;
	private LinearLayout select_city_lay;
	/**
	 * Path resolved from the gallery Uri for the portrait, from which tempFile is built.
	 */
	public String mImagePath;
	private TextView province_text, city_text;
	/**
	 * Sale provinces (parent id "0") in server order. Being static, this list and cityMap outlive
	 * one screen and are reused on the next open; loadCityData refills them only when cities is
	 * empty, and a successful save clears both.
	 */
	static final private List<City> cities = new ArrayList<City>();
	/**
	 * Sale cities grouped by parent id. Lookups key it by a province's code, so a province whose
	 * code matches no parent id has no entry and gets no city list.
	 */
	static final private HashMap<String, List<City>> cityMap = new HashMap<String, List<City>>();
	private CircleImageView user_portrait;
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_complete_info_layout);
		mInflater = LayoutInflater.from(this);
		mActivity = this;
		context = this;
		
		initUI();
		// Profile loading and all event binding are reached only from loadCityData, after the city
		// list exists or its request fails. This order is needed because loadData turns codes into
		// names through DataCache.
		loadCityData();
	}

	private void initUI() {
		super.setTopBar(this.getString(R.string.user_title), true);

		user_portrait = this.castFromContentView(R.id.user_portrait,
				CircleImageView.class);
		checkStaff = (TextView) findViewById(R.id.check_staff);
		checkManager = (TextView) findViewById(R.id.check_manager);
		nameText = (EditText) findViewById(R.id.name);
		contactText = (EditText) findViewById(R.id.contact);
		nameText.setFocusable(true);

		select_city_lay = (LinearLayout) findViewById(R.id.select_city_lay);
		province_text = (TextView) findViewById(R.id.province_text);
		city_text = (TextView) findViewById(R.id.city_text);
		storeNameText = (EditText) findViewById(R.id.storeName);
		addressText = (EditText) findViewById(R.id.address);
		certText = (EditText) findViewById(R.id.cert);
		btn_submit = this.castFromContentView(R.id.btn_submit,
				RelativeLayout.class);
		photo_data = (ImageView) findViewById(R.id.photo_data);
		tv_delete = (ImageView) findViewById(R.id.tv_delete);
	}

	/**
	 * 
	 * @Title: loadData
	 * @Description: 加载个人资料
	 */
	private void loadData() {
		// Without a signed-in user no request is sent; the loading shown by loadCityData is hidden
		// and the form still gets its handlers.
		User user = GlobalEnvironment.getEnv().getLoginUser();
		if (user != null) {

			PersonalService service = new PersonalService(
					this.getApplicationContext());
			service.userInfo(user.getMobile(), new HttpListener<ReturnData>() {

				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
					hideLoading();
					ReturnData data = response.get();
					if (StringUtils.checkReturnData(data)) {
						PersonalProfileEntity personal = data.getBean(PersonalProfileEntity.class);
						nameText.setText(personal.getRealName());
						contactText.setText(personal.getMobile());
						// Codes from the reply replace any default set by setDefaultCity. A blank
						// code still overwrites the field but leaves the label that setDefaultCity
						// wrote; non-blank codes become names through DataCache, which
						// loadCityData filled first.
						provinceCode = personal.getProvinceCode();
						cityCode = personal.getCityCode();
						if (!StringUtils.isBlank(provinceCode)) {
							province_text.setText(DataCache.getCityName(provinceCode));
						}

						if (!StringUtils.isBlank(cityCode)) {
							city_text.setText(DataCache.getCityName(cityCode));
						}
						storeNameText.setText(personal.getOrgName());
						addressText.setText(personal.getAddress());
						certText.setText(personal.getBusinessLicenseNo());
						// 设置用户身份
						if(UserRegisterType.TYPE_MANAGER.getCode().equals(personal.getIdentity())){
							setClickButton(UserRegisterType.TYPE_MANAGER.getCode());
						}else{
							setClickButton(UserRegisterType.TYPE_STAFF.getCode());
						}
						
						// Each image loads only when its URL is non-blank; otherwise the layout's
						// default image stays.
						SimpleImageAsstExt logoImage = personal.getLogoImage();
						if (!StringUtils.isBlank(logoImage.getImageUrl())){
							ImageUtils.displayImage(getApplicationContext(), user_portrait, logoImage.getImageUrl(), R.drawable.person);
						}
								
						SimpleImageAsstExt businessLicense = personal.getBusinessLicenseImage();
						if(!StringUtils.isBlank(businessLicense.getImageUrl())) {
							String certPath=businessLicense.getImageUrl();
							ImageUtils.displayImage(getApplicationContext(), photo_data, certPath, R.drawable.upload);
						}
						
					} else {
						// A failed reply shows the server message only when it is non-blank, and
						// the form stays empty.
						if (!StringUtils.isBlank(data.getMsg())) {
							PersonalCompleteInfoActivity.this
									.tips(data.getMsg());
						}
					}
				}

				@Override
				public void onFailed(int what, String url, Object tag,
						CharSequence message, int responseCode, long networkMillis) {
					// A failed request only hides the loading; the fields keep their defaults.
					hideLoading();
				}
			});
		} else {
			hideLoading();
		}

		// 加载数据后事件绑定
		bindEvent();

	}

	// 是否店长
	private Boolean IS_MANAGER = true;
	
	private String userType;

	/**
	 * 表示是否是用户头像
	 */
	Boolean isUserImg = true;

	/**
	 * 绑定事件
	 */
	@SuppressLint("NewApi")
	private void bindEvent() {

		// Both photo taps set isUserImg before starting the pick, because onActivityResult uses
		// that flag alone to tell portrait results from license results. Each tap also makes a
		// fresh temp file name.
		user_portrait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isUserImg = true;
				PHOTO_FILE_NAME1 = getPhotoFileName();
				PhotoUtils.fetchImage(context, PHOTO_FILE_NAME1, getString(R.string.user_alert_upload_photo));
			}
		});
		photo_data.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				isUserImg = false;
				PHOTO_FILE_NAME2 = getPhotoFileName();
				PhotoUtils.fetchImage(context, PHOTO_FILE_NAME2, getString(R.string.user_alert_upload_cert));
			}
		});
		
		// Confirming deletion calls setCertPhoto(null), which restores the upload placeholder and
		// clears the license bytes, so the next submit sends no license image.
		tv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);
                builder.setMessage(mActivity.getResources().getString(R.string.user_alert_delete_cert));
                builder.setNegativeButton(mActivity.getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(mActivity.getResources().getString(R.string.btn_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	setCertPhoto(null);
                        dialog.dismiss();
                    }
                });
                builder.create().show();
			}
		});
		// 初始化radio
		userType = UserRegisterType.TYPE_STAFF.getCode();
		// 导购
		checkStaff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setClickButton(UserRegisterType.TYPE_STAFF.getCode());
					}
				});

		// 店长
		checkManager.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setClickButton(UserRegisterType.TYPE_MANAGER.getCode());
					}
				});

		// 所在省市
		initCityListener();

		// Submit rebuilds the whole profile from the form each time. The mobile comes from the
		// signed-in user, not from contactText, so text typed there is not sent. Identity is "1"
		// when IS_MANAGER is true, else "2"; names are the label texts and codes are the fields.
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				User user = GlobalEnvironment.getEnv().getLoginUser();
				if (user != null) {
					PersonalProfileEntity personal = new PersonalProfileEntity();
					personal.setMobile(user.getMobile());
					personal.setRealName(nameText.getText().toString());
					personal.setOrgName(storeNameText.getText().toString());
					personal.setBusinessLicenseNo(certText.getText().toString());
					personal.setProvinceCode(provinceCode);
					personal.setProvinceName(province_text.getText().toString());
					personal.setCityCode(cityCode);
					personal.setCityName(city_text.getText().toString());
					personal.setAddress(addressText.getText().toString());
					personal.setIdentity(IS_MANAGER ? "1":"2");
					//个人上传图片填入
					if(tempFileBytes != null){
						// An image is sent only when a new one was picked in this screen: its
						// bytes become Base64 text in the image URL field. With no new pick the
						// entity carries no image.
						SimpleImageAsstExt logoImg = new SimpleImageAsstExt();
						logoImg.setImageUrl(Base64.encodeToString(tempFileBytes, Base64.DEFAULT));
						personal.setLogoImage(logoImg);
					}
					//证件填入
					if(certFileBytes != null){
						SimpleImageAsstExt certImg = new SimpleImageAsstExt();
						certImg.setImageUrl(Base64.encodeToString(certFileBytes, Base64.DEFAULT));
						personal.setBusinessLicenseImage(certImg);
					}
				// A failed check has already shown its hint; the form stays open and nothing is
				// sent.
				if (checkRegister(personal)) {
					dataCommit(personal);
					}
				}
			}
		});

	}
	
	/**
	 * 
	 * @Title: checkRegister
	 * @Description: 个人信息注册校验
	 * @param data
	 * @return
	 */
	public boolean checkRegister(PersonalProfileEntity data) {
		// Checks run in a fixed order and stop at the first failure, showing that field's hint:
		// name, mobile present, mobile format, store name, city code, address, license number. The
		// province code, the images and the identity are not checked. Example: a blank name and a
		// blank address show only the name hint.
		boolean flag = false;

		if (StringUtils.isBlank(data.getRealName())) {
			tips(getString(R.string.register_hint_name));
		} else if (StringUtils.isBlank(data.getMobile())) {
			tips(getString(R.string.register_hint_mobile));
		} else if(!Tools.checkMobile(data.getMobile())){
			tips(getString(R.string.login_alert_mobile_valid));
		} else if (StringUtils.isBlank(data.getOrgName())) {
			tips(getString(R.string.register_hint_storename));
		} else if (StringUtils.isBlank(data.getCityCode())) {
			tips(getString(R.string.register_hint_city));
		} else if (StringUtils.isBlank(data.getAddress())) {
			tips(getString(R.string.register_hint_address));
		} else if (StringUtils.isBlank(data.getBusinessLicenseNo())) {
			tips(getString(R.string.register_hint_cert));
		} else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 
	 * @Title: dataCommit
	 * @Description: 数据提交
	 * @param data
	 */
	public void dataCommit(PersonalProfileEntity data) {
		// Loading is shown and setButtonEnable(false) applied to the submit button until either
		// callback restores it.
		showLoading();
		Tools.setButtonEnable(btn_submit, false);
		PersonalService service = new PersonalService(
				this.getApplicationContext());
		service.saveUserInfo(data, new HttpListener<ReturnData>() {

			@Override
			public void onSucceed(int what, Response<ReturnData> response) {
				hideLoading();
				Tools.setButtonEnable(btn_submit, true);
				ReturnData data = response.get();
				if (StringUtils.checkReturnData(data)) {
					//面板清空
					if(tempFile != null){
						// A stale portrait file is dropped so nothing from this visit is reused.
						tempFile = null;
					}
					//图片资源清空
					if(bitmap != null && !bitmap.isRecycled()){
						// The view drops the bitmap before it is recycled, since Android cannot
						// draw a recycled bitmap.
						user_portrait.setImageDrawable(null);
						bitmap.recycle();
						bitmap = null;
					}
					// Clearing the static lists makes the next open rebuild them in loadCityData
					// from DataCache's current list.
					cities.clear();
					cityMap.clear();
					System.gc();
					tips(PersonalCompleteInfoActivity.this.getResources().getString(R.string.user_alert_success));
					PersonalCompleteInfoActivity.this.finish();
				} else {
					if (!StringUtils.isBlank(data.getMsg())) {
						PersonalCompleteInfoActivity.this.tips(data.getMsg());
					}
				}
			}

			@Override
			public void onFailed(int what, String url, Object tag,
					CharSequence message, int responseCode, long networkMillis) {
				hideLoading();
				Tools.setButtonEnable(btn_submit, true);
			}
		});
	}

	/**
	 * 
	 * @Title: setClickButton
	 * @Description: 用户身份切换
	 * @param methodCode 用户身份编码
	 */
	@SuppressLint("NewApi")
	private void setClickButton(String methodCode) {
		// Only the staff code selects staff; any other code, null included, selects manager.
		// IS_MANAGER, not userType, decides the identity sent on submit.
		if (UserRegisterType.TYPE_STAFF.getCode().equals(methodCode)) {
			IS_MANAGER = false;
			checkStaff.setBackground(getResources().getDrawable(
					R.drawable.tab_left_blue));
			checkStaff.setTextColor(getResources().getColor(R.color.white));
			checkManager.setBackground(getResources().getDrawable(
					R.drawable.tab_right_white));
			checkManager.setTextColor(getResources().getColor(R.color.blue));
		} else {
			IS_MANAGER = true;
			checkStaff.setBackground(getResources().getDrawable(
					R.drawable.tab_left));
			checkStaff.setTextColor(getResources().getColor(R.color.blue));
			checkManager.setBackground(getResources().getDrawable(
					R.drawable.tab_right_bule));
			checkManager.setTextColor(getResources().getColor(R.color.white));
		}
		userType = methodCode;
	}

	/**
	 * 
	 * @Title: getPhotoFileName
	 * @Description: 得到所选图片FileNme
	 * @return
	 */
	private String getPhotoFileName() {
		// The millisecond prefix gives names such as 12345temp_photo.jpg, so two taps get
		// different files unless they fall in the same millisecond.
		return System.currentTimeMillis() + "temp_photo.jpg";
	}


	/**
	 * 裁剪图片
	 */
	private void crop(Uri uri) {
		// Asks a crop activity for a square 250 by 250 image returned inline in the "data" extra,
		// which request code 3 reads; only the portrait uses this step.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * bitmap对象
	 */
	private Bitmap bitmap;

	private File tempFile = null;
	//头像文件转字节流
	private byte[] tempFileBytes = null;
	private File certFile = null;
	private byte[] certFileBytes = null;
	/**
	 * Cancelled results return at once, skipping super. isUserImg picks the flow: portrait results
	 * go from camera or gallery to crop and then to code 3, while license results load directly
	 * with no crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED)// 取消时不做处理
			return;
		if (isUserImg) {
			if (requestCode == 2) { // 从相册中选取
				if (data != null) {

					Uri uri = data.getData();
					// crop only starts the crop screen, so tempFile is set before its code 3
					// result arrives; that branch needs tempFile's path.
					crop(uri);
					mImagePath = PhotoUtils.getPath(context, uri);
					tempFile = new File(mImagePath);

				}
			} else if (requestCode == 1) { // 调用相机后返回
				if (PhotoUtils.hasSdcard()) {
					// The camera wrote to the temp file named at tap time, and that file is what
					// gets cropped.
					tempFile = FileManager.getPhotoTmpFile(PHOTO_FILE_NAME1);
					// 裁剪图片
					crop(Uri.fromFile(tempFile));
				} else {
					tips(this.getString(R.string.user_alert_sdcard_alert));
				}
			} else if (requestCode == 3) { // 取得裁剪后的图片
				try {
					// Any exception here, for instance from a null tempFile, is caught: the stack
					// trace is printed, a tip shown and setUserPhoto skipped, so the portrait
					// stays as it was.
					bitmap = data.getParcelableExtra("data");
						String path = PhotoUtils.compressImageTemp(context, bitmap, tempFile.getAbsolutePath());
					// tempFile now points at the compressed copy, which setUserPhoto reads into
					// bytes.
					tempFile = new File(path);
					setUserPhoto(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					tips(this.getString(R.string.order_alert_invoice_invalid));
				}

			}
		} else {
			switch(requestCode){
			case 1 :  
				// 调用相机后返回
                if (PhotoUtils.hasSdcard()) {
                	
                	// The license photo from the camera is loaded from its temp file straight
                	// away, without cropping.
                	certFile = FileManager.getPhotoTmpFile(PHOTO_FILE_NAME2);
                    
                    Uri uri = Uri.fromFile(certFile); 
                    // 加载图片
                    setCertPhoto(uri);
                } else {
                    Toast.makeText(this, this.getString(R.string.user_alert_sdcard_alert), Toast.LENGTH_SHORT).show();
                }
                
                break;
            case 2 : 
            	// 从相册中选取
				if (data != null) {
					Uri uri = null;
					// Both branches do the same: resolve a file path from the Uri and show the
					// image.
					if (PhotoUtils.isKitKat()) {
						uri = data.getData();
						certFile = new File(PhotoUtils.getPath(this, uri));
	
						// 加载图片
						setCertPhoto(uri);

					}else{
						
						uri = data.getData();
						certFile = new File(PhotoUtils.getPath(this, uri));

						// 加载图片
						setCertPhoto(uri);
					}
				}
                
                break;
                
            default : 
                
                break;
			}
		}
		// super runs for every result that was not cancelled.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 设置用户图片
	 * 
	 * @param bitmap
	 */
	public void setUserPhoto(Bitmap bitmap) {
		// A null bitmap changes nothing. Otherwise the bytes are read from tempFile, not from the
		// bitmap, so they are the compressed file made in request code 3; tempFile is then
		// cleared.
		if (bitmap != null) {
			user_portrait.setImageBitmap(bitmap);
			tempFileBytes = Tools.File2byte(tempFile);
            tempFile = null;
		}
	}
	
    /**
	 * 设置证件图片
	 * 
	 * @param uriPath
	 */
	public void setCertPhoto(Uri uriPath) {
		
    	
    	if (uriPath != null) {
	    	// With a Uri, the decoded, zoomed bitmap is shown and its bytes become certFileBytes;
	    	// if decoding gives null nothing changes.
	    	Bitmap bitmap = PhotoUtils.getZoomBitmapForBiz(this.getApplicationContext(), uriPath); 
    		if (bitmap != null) {
    			photo_data.setImageDrawable(null);
        		photo_data.setImageBitmap(null);
    			photo_data.setImageBitmap(bitmap);
    			// The view's tag keeps a reference to the shown license bitmap.
    			photo_data.setTag(bitmap);
    			// 设置扫描证件
    			certFileBytes = PhotoUtils.bitmap2Bytes(bitmap);
    			certFile = null;
        	}
    	}else{
    		// A null Uri resets the view to the upload placeholder, hides the delete button and
    		// drops the bytes.
    		photo_data.setImageDrawable(this.getResources().getDrawable(R.drawable.upload));
    		tv_delete.setVisibility(View.GONE);
    		certFile = null;
    		certFileBytes = null;
    	}
	}
	
	/**
	 * 初始化城市选择控件
	 */
	private void initCityListener() {
		// 所在省市
		select_city_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap builds a fresh dialog and wheels from the static lists.
				View outerView = mInflater.inflate(
						R.layout.province_city_wheel_view, null);
				final WheelView provinceView = (WheelView) outerView
						.findViewById(R.id.province);
				final WheelView cityView = (WheelView) outerView
						.findViewById(R.id.city);
				ArrayList<String> items = new ArrayList<String>();
				for (City city : cities)
					items.add(city.getName());
				provinceView.setItems(items);

				// The city wheel starts with the first province's cities; getCityStrings is
				// 1-based, so 1 means cities.get(0).
				if (cities.size() > 0) {
					cityView.setItems(getCityStrings(1));
					cityView.setSeletion(0);
				}
				// 设置默认值
				String city = Tools
						.getCity(PersonalCompleteInfoActivity.this.context);
				if (city != null) {
					int index = 0;
					for (String provincename : items) {
						if (city.equals(provincename)) {
							provinceView.setSeletion(index);
							Tools.saveCity(
									PersonalCompleteInfoActivity.this
											.getBaseContext(), provincename);
						}
						int j = 0;
						for (String cityname : getCityStrings(index + 1)) {
							if (city.equals(cityname)) {
								provinceView.setSeletion(index);
								cityView.setItems(getCityStrings(index + 1));
								cityView.setSeletion(j);
								Tools.saveCity(
										PersonalCompleteInfoActivity.this
												.getBaseContext(), cityname);
							}
							j++;
						}
						index++;
					}
				}

				provinceView
						.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

							@Override
							public void onSelected(int selectedIndex,
									String item) {
								// selectedIndex goes to getCityStrings unchanged and is reduced by
								// one there, so it is taken as 1-based, as getPostion is in the OK
								// handler.
								ArrayList<String> items2 = getCityStrings(selectedIndex);
								cityView.setItems(items2);
								cityView.setSeletion(0);
							}
						});
				AlertDialog dialog = new AlertDialog.Builder(PersonalCompleteInfoActivity.this.context, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(PersonalCompleteInfoActivity.this
								.getString(R.string.address_select_provice))
						.setView(outerView)
						.setNegativeButton(
								PersonalCompleteInfoActivity.this
										.getString(R.string.btn_close),
								null)
						.setPositiveButton(
								PersonalCompleteInfoActivity.this
										.getString(R.string.btn_sure),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface,
											int which) {
										// With no provinces OK changes nothing. Positions are
										// 1-based, so getPostion() of 1 picks cities.get(0).
										if (cities.size() > 0) {
											provinceCode = cities.get(provinceView.
													getPostion() - 1).getCode();
											province_text.setText(provinceView.
													getSeletedItem());

											if (!StringUtils
													.isBlank(provinceCode)) {
												// A province without sale cities has no list in cityMap and leaves no city chosen.
												City myCiy = cityMap.get(provinceCode) == null ? null : cityMap.get(provinceCode).get(cityView.getPostion() - 1);
												// cityCode may become null here while city_text
												// still shows the wheel's selected text.
												cityCode = myCiy != null ? myCiy.getCode() : null;
												city_text.
														setText(cityView.getSeletedItem());
											}
										}
									}
								}).create();
				
				dialog.show();
			}
		});
	}
	
	/**
	 * The loading shown here is hidden on loadData's paths. A non-empty DataCache is reused
	 * without a request; the static lists are rebuilt from it only when empty, since separateCity
	 * appends and would otherwise add every city twice.
	 */
	private void loadCityData() {
		showLoading();

		if (DataCache.getCityList().isEmpty()) {
			
			CommonService service = new CommonService(this.getApplicationContext());
			service.getAllCityList(new HttpListener<ReturnData>() {
	
				@Override
				public void onSucceed(int what, Response<ReturnData> response) {
	
					ReturnData data = response.get();
					if (StringUtils.checkReturnData(data)) {
						// The full list goes into DataCache before splitting, so loadData can turn
						// codes into names.
						List<City> cityList = data.getBeanList(City.class);
						
						DataCache.addAllCities(cityList);
						separateCity(cityList);
						setDefaultCity();
						loadData();
					} else {
						// Without the city list the profile and the form's handlers still load.
						loadData();
					}
				}
	
				@Override
				public void onFailed(int what, String url, Object tag,
						CharSequence message, int responseCode,
						long networkMillis) {
					loadData();
				}
			});
		} else {
			
			if (cities.isEmpty()) {
				separateCity(DataCache.getCityList());
			}
			setDefaultCity();
			loadData();
		}
	}
	
	
	/**
	 * 
	 * @Title: setDefaultCity
	 * @Description: 根据已保存的城市设置默认省市
	 */
	private void setDefaultCity() {
		// Picks a starting province and city from the saved city name. A province whose name maps
		// through Tools.getCityName to the saved name is chosen with its first sale city; a city
		// whose name equals the saved name is chosen with its province. Later matches overwrite
		// earlier ones. Example: a saved name matching the first city of the second province gives
		// index 1 and j 0, so provinceCode is cities.get(1).getCode().
		ArrayList<String> items = new ArrayList<String>();
		for (City city : cities)
			items.add(city.getName());
		
		String city = Tools.getCity(this.getBaseContext());
		if (city != null) {
			int index = 0;
			for (String provincename : items) {
				if (city.equals(Tools.getCityName(provincename))) {
					province_text.setText(provincename);
					provinceCode = cities.get(index).getCode();
					// A province with no sale cities has no list in cityMap, so no city is chosen.
					if (cityMap.get(provinceCode) != null) {
						City city2 = cityMap.get(provinceCode).get(0);
						cityCode = city2.getCode();
						city_text.setText(city2.getName());
					}
				}
				int j = 0;
				for (String cityname : getCityStrings(index + 1)) {
					if (city.equals(cityname)) {
						province_text.setText(provincename);
						provinceCode = cities.get(index).getCode();
						city_text.setText(cityname);
						// getCityStrings returned names only because cityMap has a list for this
						// code, and both come from that list in order, so position j finds the
						// same city.
						cityCode = cityMap.get(provinceCode).get(j).getCode();
					}
					j++;
				}
				index++;
			}
		}
	}
	/**
	 * Keeps only cities with isSale 1. Parent id "0" marks a province; every other entry is
	 * appended to the list under its parent id, created on first use. Nothing is cleared first, so
	 * a second call duplicates entries.
	 */
	private void separateCity(List<City> cityList) {
		for (City city : cityList) {
			if (city.getIsSale() == 1) {
				if ("0".equals(city.getParentId())) {
					cities.add(city);
				} else {
					List<City> cs = cityMap.get(city.getParentId());
					if (cs == null) {
						cs = new ArrayList<City>();
						cityMap.put(city.getParentId(), cs);
					}
					cs.add(city);
				}
			}
		}
	}

	/**
	 * index is 1-based: 1 gives the names under cities.get(0). An index of 0 or above
	 * cities.size() throws IndexOutOfBoundsException; a province without sale cities yields an
	 * empty list.
	 */
	private ArrayList<String> getCityStrings(int index) {
		ArrayList<String> cities2 = new ArrayList<String>();
		City city = cities.get(index - 1);
		List<City> cs = cityMap.get(city.getCode());
		if (cs != null) {
			for (City city1 : cs) {
				cities2.add(city1.getName());
			}
		}

		return cities2;
	}


	

}
