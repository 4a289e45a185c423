/*
 * Form for adding a clerk, by name and mobile, under the logged-in user's account. bindEvent wires
 * the submit button through LoginEvent, with needLogin returning true. On a click, checkInput must
 * pass, then the button is disabled and addSalesclerk is sent. Every reply path re-enables the
 * button, and a success closes the screen, which the staff list reloads on resume.
 */
package com.braretor.asst.personal.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

public class PersonalStaffAddActivity extends BaseTopActivity {
	
	private Context context;
	
	//内容区
	private EditText name;
	private EditText mobile;
	private RelativeLayout btn_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personal_staff_add_layout);
		
		context = this;
		
		//初始化视图
		this.initUI();
		//加载数据
		this.loadData();
		//事件绑定
		this.bindEvent();
	}
	
	private void initUI() {
		super.setTopBar(this.getString(R.string.staff_title_add), true);
		
		//内容区
		name = (EditText)findViewById(R.id.name);
		mobile = (EditText)findViewById(R.id.mobile);
		btn_submit = (RelativeLayout)findViewById(R.id.btn_submit);
	}
	
	private void loadData(){
	}

	private void bindEvent(){
		//提交按钮点击
		btn_submit.setOnClickListener(new LoginEvent() {
			@Override
			public boolean needLogin() {
				return true;
			}

			@Override
			public void eventClick(View v) {
				//验证数据
				if(!checkInput())
					return;
				
				User user = GlobalEnvironment.getEnv().getLoginUser();
				
				//提交数据
				showLoading();
				// Disabling the button blocks repeat submissions while the request is pending. The
				// success, error and failure branches all turn it back on.
				Tools.setButtonEnable(btn_submit, false);
				
				PersonalService personalService = new PersonalService(getApplicationContext());
				// Arguments in order: the owner's mobile, the new clerk's mobile, the clerk's
				// name.
				personalService.addSalesclerk(user.getMobile(), mobile.getText().toString(), name.getText().toString(), new HttpListener<ReturnData>() {
					@Override
					public void onSucceed(int paramInt, Response<ReturnData> response) {
						hideLoading();
						
						ReturnData data = response.get();
						
						if(StringUtils.checkReturnData(data)){
							Tools.setButtonEnable(btn_submit, true);
							
							tips(getString(R.string.submit_data_success));
							//关闭当前界面
							finish();
						}else{
							Tools.setButtonEnable(btn_submit, true);
							if(!StringUtils.isBlank(data.getMsg())){
								tips(data.getMsg());
							}
						}
					}
					@Override
					public void onFailed(int paramInt,String url,Object tag,CharSequence exception,int statusCode,long time){
						hideLoading();
						Tools.setButtonEnable(btn_submit, true);
					}
				});
			}
		});
	}
	
	/**
	 * Checks run in order and stop at the first failure, so only one tip is shown. With both name
	 * and mobile blank, only the name hint appears. A filled-in mobile must still pass
	 * Tools.checkMobile.
	 */
	private Boolean checkInput(){
		Boolean isValid = true;
		
		if(StringUtils.isBlank(name.getText().toString())){
			tips(getString(R.string.staff_hint_name));
			isValid = false;
		}else if(StringUtils.isBlank(mobile.getText().toString())){
			tips(getString(R.string.staff_hint_mobile));
			isValid = false;
		}else if(!Tools.checkMobile(mobile.getText().toString())){
			tips(getString(R.string.login_alert_mobile_valid));
			isValid = false;
		}
		
		return isValid;
	}
}
