/*
 * Drives the first registration screen. It reads a phone number, a verification code and a
 * password typed twice, and checks them locally before sending the register request. After a
 * successful register it logs in at once with the same phone and password. The register response
 * sets hasOrg, and loadNext reads it after that login to choose between MainActivity and
 * RegisterSecondActivity, so the two requests must finish in that order. The submit button is
 * disabled while the register request runs.
 */
package com.braretor.asst.personal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braretor.asst.MainActivity;
import com.braretor.asst.R;
import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.timer.VerifyCodeUtil;
import com.braretor.asst.personal.activity.RegisterSecondActivity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.braretor.asst.utils.InvokeResultCode;
import com.yolanda.nohttp.Response;

/**
 * 注册第一步界面
 */
public class RegisterFirstFragment extends BaseTopFragment {

    /**
     * Looked up once in initUI and read later by the click handlers and checkRegister, so they
     * stay null until onCreateView has run.
     */
    private EditText phonEditText;
    private EditText codeEditText;
    private EditText password,confirm_password;
    private RelativeLayout btn_submit;
    /**
     * Written only in the register success callback and read only by loadNext after the follow-up
     * login. Its initial false value routes to RegisterSecondActivity.
     */
    private Boolean hasOrg = false;
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    public Activity mActivity;

    public RegisterFirstFragment(){

    }

    public RegisterFirstFragment(Activity a){
        mActivity = a;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.register_first_layout,null);
        // Listeners are attached before the view is returned, so the buttons work as soon as the
        // fragment is shown.
        initUI(view);
        return view;
    }

    private void initUI(final View main) {
        // The base class gets the root view and the registration title before this class looks up
        // its own widgets.
        super.initUI(main, true, getStringById(R.string.register_title));
        phonEditText = (EditText) main.findViewById(R.id.mobile);
        phonEditText.requestFocus();
        codeEditText = (EditText) main.findViewById(R.id.code);
        password = (EditText) main.findViewById(R.id.password);
        confirm_password = (EditText) main.findViewById(R.id.confirm_password);

        btn_submit = (RelativeLayout) main.findViewById(R.id.next_step_controller);

        RelativeLayout validCode_btn = (RelativeLayout) main.findViewById(R.id.valid_btn);
        validCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                String phone = phonEditText.getText().toString();
                // The phone text is passed as typed, even when empty, together with the root view
                // and the registration code type.
                VerifyCodeUtil.sendVerifyCode(getContext(),main, phone, Constants.VALIDATE_CODE_TYPE_REGISTER);
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phonEditText.getText().toString();
                String code = codeEditText.getText().toString();
                // Only phone and code are passed; checkRegister reads both password fields itself.
                checkRegister(phone, code);
            }
        });
    }

    /**
     * 检查注册
     */
    public void checkRegister(String phone, String code) {

        // Checks stop at the first failure and show one tip, in this order: empty phone, empty
        // code, empty password, length outside 6 to 20, then mismatch. For example, a 5-character
        // password gets the length tip even when the confirmation matches.
        if (phone == null || phone.isEmpty()) {
            tips(getString(R.string.register_hint_mobile));
            return;
        }
        if (code == null || code.isEmpty()) {
            tips(getString(R.string.pass_hint_validcode));
            return;
        }

        String newPwdString = nullFilterValue(password.getText().toString());
        String confirmString = nullFilterValue(confirm_password.getText().toString());

        // An empty password and a password of the wrong length share the same hint text.
        if ("".equals(newPwdString)) {
            tips(getResources().getString(R.string.register_hint_pass));
            return;
        }else{

            // Length counts Java chars with both limits inclusive: 6 and 20 pass, 5 and 21 fail.
            if(newPwdString.length()<6||newPwdString.length()>20){
                tips(getResources().getString(R.string.register_hint_pass));
                return;
            }else if(!newPwdString.equals(confirmString)){
                tips(getResources().getString(R.string.pass_alert_pass_notsame));
                return;
            }
        }

        registFirst(phone, code, newPwdString);
    }


    /**
     * Disabling submit stops a second tap from starting a second register request. Both callbacks
     * hide loading and re-enable the button.
     */
    private void registFirst(final String phone,String code,final String password){
        showLoading();
        Tools.setButtonEnable(btn_submit, false);

        LoginService service = new LoginService(getContext());
        service.register("3",phone,code,password,
                new HttpListener<ReturnData>() {
                    @Override
                    public void onSucceed(int what, Response<ReturnData> response) {
                        hideLoading();
                        Tools.setButtonEnable(btn_submit, true);
                        ReturnData data = response.get();
                        if(StringUtils.checkReturnData(data)){
                            tips(getResources().getString(R.string.register_alert_success));
                            // 跳转到注册界面-登录-选择是否加入机构
                            String orgInfo  = data.getData();
                            // Any data string that StringUtils.getString does not turn into
                            // UN_REGISTER sets hasOrg to true. This value is fixed before login
                            // starts.
                            hasOrg = !InvokeResultCode.UN_REGISTER.equals(StringUtils.getString(orgInfo));

                            //检测是否已加入机构，自动登录
                            login(phone, password);
                        }else if(!StringUtils.isBlank(data.getMsg())){
                            tips(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,long networkMillis) {
                        hideLoading();
                        tips(getResources().getString(R.string.register_alert_fail));
                        Tools.setButtonEnable(btn_submit, true);
                    }
                }
        );
    }

    /**
     * Unlike registFirst, this method leaves the submit button alone; only the loading indicator
     * is shown and hidden.
     */
    private void login(final String mobile,final String password) {
        showLoading();
        LoginService service = new LoginService(getContext());
        service.login(mobile, password, Constants.ASST_LOGIN_APP_PASS,
                new HttpListener<ReturnData>() {
                    @Override
                    public void onSucceed(int what, Response<ReturnData> response) {
                        hideLoading();
                        ReturnData data = response.get();
                        if(StringUtils.checkReturnData(data)){

                            // 提取个人信息
                            String jsonStr = data.getData();
                            PersonalProfileEntity entity = PersonalService.getRegisterOrgVO(jsonStr);
                            // The profile and token are stored only when parsing returns an
                            // entity, but loadNext runs either way.
                            if (entity != null) {
                                PersonalService.refreshUserData(data.getToken(), entity);
                            }

                            loadNext(mobile, password);

                        }else if(!StringUtils.isBlank(data.getMsg())){
                            tips(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,long networkMillis) {
                        hideLoading();
                        tips(getResources().getString(R.string.login_alert_fail));
                        // Besides the tip, the failure is only logged at debug level; nothing else
                        // is retried or reset.
                        Log.d("loginEvent","登录请求失败");
                    }
                }
        );
    }

    /**
     * 跳转
     */
    public void loadNext(String mobile, String password){

        // Routes on hasOrg. When true, it marks the start page as not to be shown and opens
        // MainActivity. When false, it opens RegisterSecondActivity with the phone and password.
        if(hasOrg){

            Intent intent = new Intent(getActivity(), MainActivity.class);
            // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
            // finished and it is brought forward.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //不再显示启动页面
            Tools.setSharedPreferencesValue(getActivity(), MainActivity.FLAG_SHOW_START_PAGE, false);

            startActivity(intent);
        }else{
            Intent intent = new Intent(getActivity(), RegisterSecondActivity.class);
            // The receiving activity must read the exact keys "mobile" and "password".
            intent.putExtra("mobile", mobile);
            intent.putExtra("password", password);
            startActivity(intent);
        }

    }
}
