/*
 * Lets a logged-in user change their password by entering the old password, a new one, and a
 * confirmation. onCreate builds the form and binds the submit button through a LoginEvent that
 * requires login. A click runs submit, which checks the inputs in a fixed order and then sends the
 * change request through LoginService, keyed by the user's mobile number. The button stays
 * disabled while the request is pending and is re-enabled in both callbacks. On success the screen
 * closes; otherwise a message is shown.
 */
package com.braretor.asst.personal.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.yolanda.nohttp.Response;

public class RegisterResetPassActivity extends BaseTopActivity {
	private EditText orginalPwdTxt; // 原密码
	private EditText newPwdTxt;
	private EditText confirmPwdTxt;
	private RelativeLayout btn_submit; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_resetpass_layout);

		super.setTopBar(getString(R.string.pass_title_modify), true);
		orginalPwdTxt = (EditText) findViewById(R.id.orginal_password);
		newPwdTxt = (EditText) findViewById(R.id.new_password);
		confirmPwdTxt = (EditText) findViewById(R.id.confirm_password);
		btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
		// 触发事件
		btn_submit.setOnClickListener(new LoginEvent() {
			@Override
			public boolean needLogin() {
				return true;
			}

			@Override
			public void eventClick(View v) {
				submit();
			}
		});
	}

	// 修改密码提交方法
	private void submit() {
		GlobalEnvironment env = GlobalEnvironment.getEnv();
		User user = env.getLoginUser();
		// A null login user is checked again here, even though the click listener already asks for
		// login, so the user's mobile number can be read below.
		if (user == null) {
			tips(getResources().getString(R.string.login_alert_firstlogin));
			return;
		}
		String oldPwdString = nullFilterValue(orginalPwdTxt.getText()
				.toString());
		String newPwdString = nullFilterValue(newPwdTxt.getText().toString());
		String confirmString = nullFilterValue(confirmPwdTxt.getText()
				.toString());
		// The checks run in order and only the first failure is shown; for example, an empty old
		// password with mismatched new fields shows only the old-password hint.
		if ("".equals(oldPwdString)) {
			tips(getResources().getString(R.string.pass_hint_oldpass));
			return;
		}
		if ("".equals(newPwdString)) {
			tips(getResources().getString(R.string.pass_alert_newpass));
			return;
		} else if (newPwdString.length() < 6 || newPwdString.length() > 20) {
			tips(getResources().getString(R.string.register_hint_pass));
			return;
		}
		if (!newPwdString.equals(confirmString)) {
			tips(getResources().getString(R.string.pass_alert_pass_notsame));
			return;
		}
		// This runs only after the confirmation matches, so it rejects reusing the current
		// password as the new one.
		if (oldPwdString.equals(newPwdString)) {
			tips(getResources().getString(R.string.pass_alert_pass_same));
			return;
		}
		showLoading();
		// The button is disabled here and re-enabled in onSucceed or onFailed.
		Tools.setButtonEnable(btn_submit, false);
		// 提交重设置新密码
		LoginService service = new LoginService(getApplicationContext());
		// Uses the old-password reset type and passes an empty string as the fifth argument, after
		// the old and new passwords.
		service.resetPass(Constants.RESET_PASSWORD_TYPE_OLD_PASSWORD, user.getMobile(), oldPwdString, newPwdString, "", new HttpListener<ReturnData>(){
			@Override
			public void onSucceed(int what,Response<ReturnData> response) {
				hideLoading();
				Tools.setButtonEnable(btn_submit, true);
				ReturnData info = response.get();
				// A passing result shows a success tip and closes the activity; otherwise the
				// server's own message is shown.
				if(StringUtils.checkReturnData(info)){
					tips(getResources().getString(R.string.pass_alert_success));
					finish();
				}else{
					tips(info.getMsg());
				}
			}
			@Override
			public void onFailed(int what,  String url, Object tag,  CharSequence message, int responseCode,  long networkMillis) {
				// Network-level failure gets a generic message, and the loading state and button
				// are restored.
				tips(getString(R.string.pass_alert_fail));
				hideLoading();
				Tools.setButtonEnable(btn_submit, true);
			}
		});
	}

	// 清空密码框
	public void cleanEdit() {
		// Adds focus listeners so that each of the three fields clears its text whenever it gains
		// focus.
		orginalPwdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					orginalPwdTxt.setText("");
				}
			}
		});
		newPwdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					newPwdTxt.setText("");
				}
			}
		});
		confirmPwdTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					confirmPwdTxt.setText("");
				}
			}
		});
	}
}
