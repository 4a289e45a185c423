/*
 * Last step of password recovery. The phone comes from the constructor, and the user types the new
 * password twice. After local checks it sends resetPass. On success it logs in with the new
 * password, stores the profile and token, broadcasts the close-login action and finishes the host
 * activity. Widgets are wired in onViewCreated, after the inflated view exists.
 */
package com.braretor.asst.personal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.braretor.asst.ui.LoginEvent;
import com.yolanda.nohttp.Response;

/**
 * 忘记密码重置界面
 */
public class RegisterForget2Fragment extends BaseTopFragment {

    private RelativeLayout btn_submit;
    public Activity mActivity;
    /**
     * The only source of the account phone for both resetPass and login; only the constructor sets
     * it.
     */
    private String mobile;

    public RegisterForget2Fragment(Activity a, String m){
        mActivity = a;
        mobile = m;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_forget2_layout,null);
        // Returns the bare view; onViewCreated does all lookup and listener wiring afterwards.
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sets up the base class with the reset title before this fragment's own widgets are
        // looked up.
        super.initUI(view, true, getStringById(R.string.pass_title_reset));
        final TextView or_pass = (TextView) view.findViewById(R.id.change_password);
        final TextView fim_pass = (TextView) view.findViewById(R.id.password_confirm);

        btn_submit = (RelativeLayout) view.findViewById(R.id.forget_done);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ps_or = or_pass.getText().toString();
                String ps_fim =fim_pass.getText().toString();
                // Checks run in this order: empty new password, length 6 to 20 inclusive, empty
                // confirmation, then mismatch. For example, "abc" gets the length hint, and
                // "abcdef" with an empty confirmation gets the confirm-password tip.
                if (ps_or.isEmpty()){
                    tips(getString(R.string.pass_alert_newpass));
                }else if (ps_or.length() >=6&&ps_or.length() <=20){
                    if (ps_fim.isEmpty()) {
                        tips(getString(R.string.pass_alert_confirmpass));
                    }else if (!ps_or.equals(ps_fim)) {
                        tips(getString(R.string.pass_alert_pass_notsame));
                    }else
                        forgetPassword(ps_or);

                }else{
                    tips(getString(R.string.register_hint_pass));
                }
            }
        });
    }

    /**
     * Disables submit while the reset request runs; both callbacks re-enable it.
     */
    private void forgetPassword(final String password) {

        showLoading();
        Tools.setButtonEnable(btn_submit, false);


        LoginService loginService = new LoginService(getContext());


        // Sent with the stored mobile and the new password; the two empty-string arguments are
        // passed as they stand.
        loginService.resetPass(Constants.RESET_PASSWORD_TYPE_PASSWORD_MODIFY,mobile,"",password,"",
                new HttpListener<ReturnData>() {
                    @Override
                    public void onSucceed(int what, Response<ReturnData> response) {

                        hideLoading();
                        Tools.setButtonEnable(btn_submit, true);

                        ReturnData data = response.get();
                        // The success tip is shown first, then an automatic login starts with the
                        // new password.
                        if(StringUtils.checkReturnData(data)){
                            tips(getString(R.string.pass_alert_reset_success));
                            // 跳到登录
                            login(mobile, password);
                        }else{
                            // The server message is shown as it arrives, without a blank check.
                            tips(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,long networkMillis) {
                        hideLoading();
                        tips(getString(R.string.pass_alert_fail));
                        Tools.setButtonEnable(btn_submit, true);
                    }
                }
        );
    }


    /**
     * Matches the registration login, except that success closes the flow instead of navigating
     * onward.
     */
    private void login(String mobile,String password) {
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
                            if (entity != null) {
                                // The profile and token are stored only when parsing returns an
                                // entity; the broadcast and finish happen either way.
                                PersonalService.refreshUserData(data.getToken(), entity);
                            }

                            // The broadcast goes out before finish, while getActivity still
                            // returns the host.
                            sendBorcontClose();

                            getActivity().finish();

                        }else if(!StringUtils.isBlank(data.getMsg())){
                            // A failed login with a blank message shows no tip and keeps the user
                            // on this screen.
                            tips(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode,long networkMillis) {
                        hideLoading();
                        tips(getString(R.string.login_alert_fail));
                        Log.d("loginEvent","登录请求失败");
                    }
                }
        );
    }

    /**
     * Sends an action-only broadcast with no extras. Only receivers registered for
     * LoginEvent.FLAG_CLOSE_LOGIN_WINDOW get it.
     */
    private void sendBorcontClose(){
        Intent intent = new Intent();
        intent.setAction(LoginEvent.FLAG_CLOSE_LOGIN_WINDOW);
        getActivity().sendBroadcast(intent);
    }
}
