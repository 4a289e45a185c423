/*
 * First step of password recovery. It collects a phone number and a verification code, checks only
 * that both are non-empty, and asks the server to validate the code. On success it swaps in
 * RegisterForget2Fragment, which gets the phone number, inside the register_content container. The
 * verification-code button requests a code with the retrieve-password type, and submit stays
 * disabled while validation runs.
 */
package com.braretor.asst.personal.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.braretor.asst.R;
import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.common.timer.VerifyCodeUtil;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.yolanda.nohttp.Response;

/**
 * 忘记密码界面
 */
public class RegisterForget1Fragment extends BaseTopFragment {

    private EditText phonEditText;
    private EditText codeEditText;

    private RelativeLayout btn_submit;
    /**
     * Handed to RegisterForget2Fragment in loadNext; it is null when the no-argument constructor
     * was used.
     */
    public Activity mActivity;

    public RegisterForget1Fragment(){

    }

    public RegisterForget1Fragment(Activity a){
        mActivity = a;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_forget1_layout,null);
        initUI(view);
        return view;
    }

    private void initUI(final View main) {
        super.initUI(main, true, getStringById(R.string.pass_title_recover));
        phonEditText = (EditText) main.findViewById(R.id.mobile);
        phonEditText.requestFocus();
        codeEditText = (EditText) main.findViewById(R.id.code);

        RelativeLayout validCode_btn = (RelativeLayout) main.findViewById(R.id.valid_btn);
        validCode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String phone = phonEditText.getText().toString();
                // Uses the retrieve-password code type, not the registration type.
                VerifyCodeUtil.sendVerifyCode(getContext(), main, phone, Constants.VALIDATE_CODE_TYPE_RETRIEVE_PASSWORD);
            }
        });

        btn_submit = (RelativeLayout) main.findViewById(R.id.next_step_controller);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = phonEditText.getText().toString();
                String code = codeEditText.getText().toString();
                checkData(phone, code);
            }
        });
    }


    /**
     * 输入数据检查
     */

    public void checkData(String phone, String code) {

        // Only emptiness is checked: phone first, then code. No format or length rule applies
        // here.
        if (phone == null || phone.isEmpty()) {
            tips(getString(R.string.register_hint_mobile));
            return;
        }

        if (code == null || code.isEmpty()) {
            tips(getString(R.string.pass_hint_validcode));
            return;
        }

        checkValidCode(phone, code);
    }

    /**
     * 检查验证码
     */
    private void checkValidCode(final String phone, final String code) {
        // Disabling submit stops duplicate validation requests; both callbacks re-enable it.
        showLoading();
        Tools.setButtonEnable(btn_submit, false);

        LoginService loginService = new LoginService(getContext());
        loginService.validateVerifyCode(phone,code,
                new HttpListener<ReturnData>() {
                    @Override
                    public void onSucceed(int what, Response<ReturnData> response) {

                        hideLoading();
                        Tools.setButtonEnable(btn_submit, true);

                        ReturnData data = response.get();
                        if(StringUtils.checkReturnData(data)){
                            // 跳转
                            loadNext(phone);

                        }else{
                            // The server message is shown as it arrives, without a blank check.
                            tips(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,long networkMillis) {
                        hideLoading();
                        // Network failures show a generic submit-failure tip and leave the inputs
                        // as they are.
                        tips(getString(R.string.submit_data_fail));
                        Tools.setButtonEnable(btn_submit, true);
                    }
                }
        );
    }


    /**
     * 跳转
     */
    public void loadNext(final String mobile){
        // Uses the framework FragmentManager, so the host's register_content container must be
        // managed by it.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The phone reaches the next step through the constructor rather than a Bundle of
        // arguments.
        RegisterForget2Fragment f2 = new RegisterForget2Fragment(mActivity,mobile);
        // Adding the transaction to the back stack means Back pops it and returns to this step.
        ft.replace(R.id.register_content, f2, "RegisterForget2Fragment").addToBackStack("RegisterForget2Fragment");
        // The commit is scheduled, not run at once, so the replacement appears once the
        // transaction is executed.
        ft.commit();
    }
}
