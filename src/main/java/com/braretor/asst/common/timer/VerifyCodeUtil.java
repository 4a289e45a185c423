/*
 * Sends an SMS verification code to a mobile number and, if the send succeeds, locks the request
 * button and starts a 60-second countdown. The button and message views are found by id inside the
 * view passed in. The number is checked on the device first. The request then goes through
 * LoginService, and its listener either starts the countdown or shows an error message.
 */
package com.braretor.asst.common.timer;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braretor.asst.R;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.yolanda.nohttp.Response;

/**
 * Function: 验证码倒计时工具类
 */
public class VerifyCodeUtil {
    /**
     * view must contain R.id.valid_btn and R.id.valid_msg, because the countdown writes to both.
     */
    public static void sendVerifyCode(final Context context, View view, String mobile, String verifyType) {

        final RelativeLayout validCode_btn = (RelativeLayout) view.findViewById(R.id.valid_btn);
        final TextView validCode_msg = (TextView) view.findViewById(R.id.valid_msg);
        ProgressBar bar = (ProgressBar) view.findViewById(R.id.send_loading);

        // An invalid number never reaches the network; only a toast is shown.
        if (Tools.checkMobile(mobile)) { // 校验手机号码
            LoginService loginService = new LoginService(context);
            loginService.sendVerifyCode(mobile, verifyType, new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    // onSucceed only means the HTTP call completed. checkReturnData decides
                    // whether the server accepted the request.
                    ReturnData returnData = response.get();
                    if (StringUtils.checkReturnData(returnData)) {
                        // The button is locked right away, before the timer's first tick locks it
                        // again.
                        setValidBtnStatus(validCode_btn, false); // 按钮设为不可用
                        Tools.showMsg(context.getResources().getString(R.string.login_sms_sent_phone), context);
                        // With 60000 ms and 1000 ms intervals, the button text counts down from 59
                        // and is then reset by onFinish.
                        MyCountTimer mct = new MyCountTimer(60000L, 1000L, context, // 开始倒计时，每一秒钟更新一次验证码按钮上的文字
                                validCode_btn, validCode_msg);
                        mct.start(); // 开始倒计时
                    } else {
                        // The server's own message is preferred. A generic retry message is used
                        // only when that message is blank.
                        if (!StringUtils.isBlank(returnData.getMsg())) {
                            Tools.showMsg(returnData.getMsg(), context);
                        } else {
                            Tools.showMsg(context.getResources().getString(R.string.login_sms_fail_retry), context);
                        }
                    }
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                    Tools.showMsg(context.getResources().getString(R.string.login_sms_fail_retry), context);
                }
            });
        } else {
            Tools.showMsg(context.getResources().getString(R.string.login_alert_mobile_valid), context);
        }
    }

    /**
     * Function: 验证码按钮状态控制
     *
     * @param valid_btn
     * @param clickable 是否可点击
     */
    private static void setValidBtnStatus(RelativeLayout valid_btn, Boolean clickable) {
        // The Boolean is compared to true, so a null clickable takes the else branch and leaves
        // the button unclickable.
        if (clickable == true) { // 按钮可点击
            valid_btn.setClickable(true);
        } else {
            valid_btn.setClickable(false);
        }
    }

}
