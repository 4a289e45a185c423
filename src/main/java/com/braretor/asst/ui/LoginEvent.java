/*
 * Wraps a click handler so that actions needing a signed-in user first show a login popup. onClick
 * drops clicks that come too close together, then either runs eventClick at once or, when
 * needLogin is true and no user is stored, inflates the login layout and defers the action. The
 * popup submits through checkLogin, login and dealResult, and a plain success reaches
 * onLoginFinished, which closes the popup and replays eventClick on the saved view. Two tabs,
 * account-and-password and phone-plus-code, share the editor and submit fields, which loadLoginTab
 * rebinds whenever isMobileLogin flips. Credentials are kept in the "Login" preferences, and after
 * login the username becomes the JPush alias, with a one-minute retry on code 6002.
 */
package com.braretor.asst.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.braretor.asst.R;
import com.braretor.asst.common.model.PersonalProfileEntity;
import com.braretor.asst.common.timer.VerifyCodeUtil;
import com.braretor.asst.personal.activity.RegisterActivity;
import com.braretor.asst.personal.activity.RegisterSecondActivity;
import com.braretor.asst.personal.data.PersonalService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.service.data.LoginService;
import com.braretor.framework.util.ExampleUtil;
import com.braretor.framework.util.StringUtils;
import com.braretor.framework.util.Tools;
import com.braretor.asst.utils.Constants;
import com.braretor.asst.utils.InvokeResultCode;
import com.braretor.asst.utils.AsstConstants;
import com.yolanda.nohttp.Response;

import java.util.Set;

/**
 * 自定义点击事件
 * 需要登陆时的处理
 * 需要登陆的事件，则需要同时重写 needLogin、eventClick这两个方法
 */

public  abstract class LoginEvent extends AbsPopupManager implements OnClickListener
{
    /**
     * Broadcast action that closeReceiver listens for; sending it closes any login popup whose
     * receiver is currently registered.
     */
    public static final String FLAG_CLOSE_LOGIN_WINDOW = "close.login.listener";

    /**
     * Loading dialog, created on the first showLoading call and reused afterwards.
     */
    private Dialog dialog;

    /**
     * View from the last accepted click; getContext reads its context and onLoginFinished hands it
     * back to eventClick.
     */
    private View mView;

    /**
     * Containers of the password tab and the dynamic-code tab; loadLoginTab shows one and hides
     * the other.
     */
    private LinearLayout  login_tab1 ;
    private LinearLayout  login_tab2 ;
    /**
     * login_submit and the two editors point at the widgets of whichever tab is visible, so
     * checkLogin always reads the current mode's inputs.
     */
    private RelativeLayout login_submit ;
    private EditText editor_username ;
    private EditText editor_password ;
    /**
     * Assigned in onClick just before the popup is shown; persistData writes through it, so it
     * stays null until the popup has been opened once.
     */
    private SharedPreferences share ;

    private RelativeLayout login_method;
    private TextView login_method_text;

    private RelativeLayout forget_password;
    private TextView forget_password_text;

    private RelativeLayout back;
    private TextView top_title;

    private LoginService loginService;

    private User user;

    /**
     * Password from the latest successful login, copied onto the global user in onLoginFinished;
     * in dynamic-code mode it holds the typed code.
     */
    private String finalpassword = "";

    /**
     * True while the phone-and-code tab is shown; it picks the tab, the operator type sent to the
     * server and the wording of error messages.
     */
    private Boolean isMobileLogin = false;

    /**
     * Keys in the "Login" preferences, written by persistData and read by getLogindata.
     */
    private static final String IS_SAVE_KEY = "is_save";
    public static final String USERNAME_KEY = "username";
    public static final String PASSWORD_KEY = "password";

    @Override
    public Context getContext()
    {
        // Falls back to the superclass context until a click has stored mView.
        return mView != null ? mView.getContext() : super.getContext();
    }

    /**
     * Runs the real action, either right away or, when login was needed, from onLoginFinished
     * after success.
     */
    public abstract void eventClick(View view);

    /**
     * When this returns true and getLoginUser gives null, the click opens the login popup instead
     * of running eventClick.
     */
    public abstract boolean needLogin();

    /**
     * 控制点击频率，忽略间隔过短的重复点击
     */
    private static final long THRESHOLD_MILLIS = 200;
    /**
     * Static, so the 200 ms window is shared by every LoginEvent instance: a click on one listener
     * can swallow a quick click on another.
     */
    private static long lastClickMillis = 0;

    @Override
    public void onClick(View v)
    {
        long curClickMillis = SystemClock.elapsedRealtime();
        // Example: an accepted click at 1000 ms sets lastClickMillis to 1000; a click at 1150
        // gives 150 and is dropped, one at 1200 gives 200 and passes. elapsedRealtime does not
        // jump when the wall clock is changed.
        if(curClickMillis - lastClickMillis >= THRESHOLD_MILLIS)
        {
            lastClickMillis = curClickMillis;
            // Runs for every accepted click before the login check, so it also runs when the popup
            // is shown instead of the action.
            onPreClick(v);
            // Stored before the login check so the popup's getContext and the later replay in
            // onLoginFinished both use this view.
            mView = v;
            if(needLogin())
            {
                user = getLoginUser();
                if(user == null)
                {
                    View anchor = getRootAnchor(v);
                    inflate(anchor, R.layout.login_layout);
                    // Must be set before the popup can submit, because persistData writes through
                    // share.
                    share = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
                    showPopup();
                    // Returning skips eventClick here; onLoginFinished replays it once login
                    // succeeds.
                    return;
                }
            }
            eventClick(v);
        }
    }

    /**
     * Empty hook for subclasses; see onClick for when it runs.
     */
    public void onPreClick(View v){

    }

    /**
     * 登陆成功后回调方法
     */
    public void onLoginFinished()
    {
        // Re-read from GlobalEnvironment rather than taken from the field, which onClick left null
        // on the login path.
        user = GlobalEnvironment.getEnv().getLoginUser();
        if(user != null)
        {
            // Attaches the password of the last successful login to the stored user before writing
            // it back.
            user.setPassword(finalpassword);
            GlobalEnvironment.getEnv().setUser(user);
        }
        Intent intent = new Intent();
        // The popup is closed before eventClick, so the deferred action runs with the login window
        // already gone.
        intent.setAction("FLAG_BROADCAST_REFRESH_MSG");
        getApplicationContext().sendBroadcast(intent);
        closeWindow();
        eventClick(mView);
    }

    /**
     * 获取登陆用户账号信息
     */
    public User getLoginUser(){
        // onClick treats a null result as not logged in.
        return GlobalEnvironment.getEnv().getLoginUser();
    }

    /**
     * Called from onWindowPrepareFinished on each opening; wires the shared buttons and leaves
     * tab-specific widgets to loadLoginTab.
     */
    private void initView(final View container){
        back = ( RelativeLayout )container.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        top_title = (TextView) container.findViewById(R.id.top_title);

        login_tab1 = (LinearLayout) container.findViewById(R.id.login_tab1);
        login_tab2 = (LinearLayout) container.findViewById(R.id.login_tab2);

        //立即注册
        View register = container.findViewById(R.id.register);
        register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                //标记为注册还是更改密码
                intent.putExtra("register_tag", "register");
                // FLAG_ACTIVITY_NEW_TASK lets the start work when getContext is not an Activity
                // context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        //忘记密码
        forget_password = (RelativeLayout) container.findViewById(R.id.forget_password);
        forget_password_text = (TextView) container.findViewById(R.id.forget_password_text);
        forget_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                //标记为注册还是更改密码
                intent.putExtra("register_tag","forget_password");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        });

        login_method = (RelativeLayout) container.findViewById(R.id.login_method);
        login_method_text = (TextView) container.findViewById(R.id.login_method_text);

        // isMobileLogin is not reset between openings, so a reopened popup shows the tab that was
        // last in use.
        loadLoginTab(container);
        login_method.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode and rebinds the editors and submit button to the other tab.
                isMobileLogin = !isMobileLogin;
                loadLoginTab(container);
            }
        });


        //返回
        back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    //判断如果当前是手机动态登陆选项卡，点击返回按钮后返回到用户名密码登陆选项卡
                    if(isMobileLogin){
                        isMobileLogin = false;
                        loadLoginTab(container);
                    }else{
                        LoginEvent.this.closeWindow();
                    }
                }
        });
    }

    /**
     * 根据是否点击"手机动态登陆"选项
     * 重新加载登陆选项卡
     * 为true则显示手机动态登陆选项卡
     *
     */
    private void loadLoginTab(final View container) {
        // Both branches look the widgets up again, so later reads in checkLogin hit the tab that
        // is now visible.
        if(isMobileLogin) {
            login_tab1.setVisibility(View.GONE);
            login_tab2.setVisibility(View.VISIBLE);
            top_title.setText(getString(R.string.pass_title_dynamic));

            login_method_text.setText(getString(R.string.login_label_userpass));

            // In this tab the field held in editor_password is the verification code input.
            editor_username = (EditText) container.findViewById(R.id.mobile);
            editor_password = (EditText) container.findViewById(R.id.valid_code);
            login_submit = (RelativeLayout) container.findViewById(R.id.login_submit_dynamic);

            // Only the saved username is prefilled here; the code field stays empty.
            LoginData data = getLogindata();
            if (data != null) {
                editor_username.setText(data.username);
            }
            RelativeLayout validCode_btn = (RelativeLayout) container.findViewById(R.id.valid_btn);
            validCode_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The phone number is read when the button is tapped, so edits made after the
                    // tab loaded are used.
                    String phone = editor_username.getText().toString();
                    VerifyCodeUtil.sendVerifyCode(getContext(), container, phone, Constants.VALIDATE_CODE_TYPE_MESSAGE_LOGIN);
                }
            });
        }else {
            login_tab1.setVisibility(View.VISIBLE);
            login_tab2.setVisibility(View.GONE);
            top_title.setText(getString(R.string.login_title));

            login_method_text.setText(getString(R.string.login_label_mobile));

            editor_username = (EditText) container.findViewById(R.id.username);
            editor_password = (EditText) container.findViewById(R.id.password);
            login_submit = (RelativeLayout) container.findViewById(R.id.login_submit);

            LoginData data = getLogindata();
            if (data != null) {
                editor_username.setText(data.username);
                // Prefills the password saved by persistData; after a dynamic-code login that
                // value is empty.
                editor_password.setText(data.password);
            }
        }

        //登陆
        login_submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each loadLoginTab call sets this listener again; setOnClickListener replaces any
                // earlier one, so the current button has a single submit handler.
                checkLogin(v);
            }
        });
    }

    private void showErrMsg(String msg){
        // Uses the application context, so the toast does not depend on the popup's view.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onWindowPrepareFinished(final View container)
    {
        super.onWindowPrepareFinished(container);
        IntentFilter filter = new IntentFilter();
        filter.addAction(FLAG_CLOSE_LOGIN_WINDOW);
        // Each opening registers the receiver and closeWindow unregisters it, so the two calls
        // must stay paired.
        getContext().registerReceiver(closeReceiver, filter);
        initView(container);
    }

    protected BroadcastReceiver closeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            closeWindow();
        }
    };

    /**
     * 校验登陆
     */
    private void checkLogin(View v){
        // Both values come from the visible tab; either one empty stops the request and shows a
        // mode-specific message.
        String username     = editor_username.getText().toString();
        String password     = editor_password.getText().toString();
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            if(isMobileLogin){
                showErrMsg(getContext().getString(R.string.login_alert_code_phone));
            }else{
                showErrMsg(getContext().getString(R.string.login_alert_name_password));
            }
        }
        else
        {
            // In dynamic-code mode an empty password is saved, so a later silent login() finds a
            // blank password and sends nothing.
            persistData(true,username,isMobileLogin ? "" : password);
            login(v, username, password);
        }
    }

    public void showLoading(){
        // Built once per instance; later calls only show the same dialog again.
        if(dialog == null){
            String msg = getContext().getResources().getString(R.string.show_loading);
            dialog = Tools.createLoadingDialog(getContext(),msg);
        }
        dialog.show();
    }

    public void hideLoading(){
        // Tolerates a dialog that was never created, which is the case on the silent login() path.
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * 登陆
     */
    public void login(View v, final String username, final String password){
        showLoading();
        // The operator type tells the server whether the second value is a password or a
        // verification code.
        String operatorType = isMobileLogin ? Constants.ASST_LOGIN_APP_VERIFYCODE : Constants.ASST_LOGIN_APP_PASS;
        new LoginService(getContext()).login(username, password, operatorType, new HttpListener<ReturnData>() {
            @Override
            public void onSucceed(int what, Response<ReturnData> response) {
                dealResult(response, username, password);
            }

            @Override
            public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                // On a transport failure dealResult is never reached, so the dialog has to be
                // hidden here.
                hideLoading();
                showErrMsg(getContext().getString(R.string.login_alert_fail));
                Log.d("loginEvent", "登录请求失败");
            }
        });
    }

    /**
     * 使用保存的用户名密码登陆
     */
    public void login()
    {
        // getLogindata never returns null; with nothing saved both fields are "" and the blank
        // check below skips the request.
        LoginData data = getLogindata();
        final String username = data.username;
        final String password = data.password;
        if(!StringUtils.isBlank(username) && !StringUtils.isBlank(password))
        {
            // Always sends the password operator type and shows no dialog; a failure is only
            // logged, so the user sees nothing.
            new LoginService(getContext()).login(username, password, Constants.ASST_LOGIN_APP_PASS, new HttpListener<ReturnData>() {
                @Override
                public void onSucceed(int what, Response<ReturnData> response) {
                    dealResult(response, username, password);
                }

                @Override
                public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
                    Log.d("loginEvent", "登录请求失败");
                }
            });
        }
    }

    /**
     * 处理登陆结果
     */
    private void dealResult(Response<ReturnData> response, String username, String password){
        // Hidden first so every outcome below, including error toasts, leaves no dialog on screen.
        hideLoading();
        ReturnData res = response.get();
        if(StringUtils.checkReturnData(res))
        {
            String data = res.getData();
            // Result code and profile are both parsed from the same data string of the response.
            String resultCode = PersonalService.getLoginResultCode(data);
            PersonalProfileEntity personalProfileEntity = PersonalService.getRegisterOrgVO(data);
            if(personalProfileEntity != null){
                PersonalService.refreshUserData(res.getToken(), personalProfileEntity);
            }

            // Kept for onLoginFinished, which copies it onto the global user.
            finalpassword = password;
            String alias = username.trim();
            // Set before branching, so the alias is registered even when one of the two follow-up
            // flows below is started.
            JPushInterface.setAlias(getContext(), alias, mTagsCallback);
            //需要补充注册信息
            if(InvokeResultCode.UN_REGISTER.equals(resultCode)){
                Tools.showMsg(getContext().getString(R.string.login_alert_need_fill), getContext());
                Intent intent = new Intent(getContext(), RegisterSecondActivity.class);
                intent.putExtra("mobile", username);
                intent.putExtra("password", password);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In this branch and the next the popup stays open and eventClick is not run; the
                // user continues in the started activity.
                getContext().startActivity(intent);
            }//需要设置密码
            else if(AsstConstants.LOGIN_CODE_1007.equals(resultCode)){
                Tools.showMsg(getContext().getString(R.string.login_alert_need_pass), getContext());
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                //标记为注册还是更改密码
                intent.putExtra("register_tag","set_password");
                intent.putExtra("mobile", username);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }else{
                // Only a success without a follow-up code closes the popup and runs the deferred
                // action.
                onLoginFinished();
            }
        }
        else
        {
            // A non-blank server message wins; otherwise the message is chosen by the current
            // mode.
            if(!StringUtils.isBlank(res.getMsg()))
            {
                showErrMsg(res.getMsg());
            }
            else if(isMobileLogin){
                showErrMsg(getContext().getString(R.string.login_alert_validcode_error));
            }else{
                showErrMsg(getContext().getString(R.string.login_alert_error));
            }
        }
    }

    private static final String TAG = "JPush";
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread constructing this
     * object, and delayed retries run there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // MSG_SET_ALIAS calls setAliasAndTags with null tags and reports to mAliasCallback;
            // MSG_SET_TAGS calls setAlias and reports to mTagsCallback, so each retry answers to
            // the callback that scheduled it.
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    JPushInterface.setAlias(getContext(), (String) msg.obj, mTagsCallback);
                    break;

                default:
            }
        }
    };

    /**
     * Code 0 is ignored, 6002 schedules a retry, and any other code is logged as an error.
     */
    public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    break;
                case 6002:
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        // 1000 * 60 = 60000 ms; since the retry reports back here, it repeats
                        // every minute for as long as 6002 keeps coming and the device is
                        // connected, with no cap.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    /**
     * Same handling as mAliasCallback but with logging; its own log text describes 6002 as a
     * timeout, and a disconnected device only logs "No network".
     */
    public final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if(ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, alias), 1000 * 60);
                    } else {
                        Log.i(TAG, "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }
    };

    private void setAlias(){
        // Reads the current username editor; empty or invalid aliases return without posting
        // anything.
        String alias = editor_username.getText().toString().trim();
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        if (!ExampleUtil.isValidTagAndAlias(alias)) {
            return;
        }

        // 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    private void toastMsg(String msg){
        // Toasts only while the popup is showing, unlike showErrMsg.
        if(isShowing()){
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 持久化数据
     */
    private void persistData(boolean is_save, String username,String password) {

        // With is_save false both strings are blanked; checkLogin always passes true. commit
        // writes synchronously on the calling thread.
        SharedPreferences.Editor sp = share.edit();
        sp.putBoolean(IS_SAVE_KEY, is_save);
        sp.putString(USERNAME_KEY, is_save ? username : "");
        sp.putString(PASSWORD_KEY, is_save ? password : "");
        sp.commit();
    }

    private LoginData getLogindata() {

        // Opens the "Login" file by name instead of using share, so it works before onClick has
        // set share, as the silent login() needs.
        SharedPreferences share = getContext().getSharedPreferences("Login", Context.MODE_PRIVATE);
        boolean is_save = share.getBoolean(IS_SAVE_KEY, false);
        // Missing keys give false and "", so callers always get an object with non-null strings.
        LoginData data = new LoginData();
        data.is_save = is_save;
        data.username = (share.getString(USERNAME_KEY, ""));
        data.password = (share.getString(PASSWORD_KEY, ""));
        return data;
    }

    @Override
    public void closeWindow()
    {
        super.closeWindow();
        if(closeReceiver != null)
        {
            // Unregistering a receiver that is not registered throws; the exception is ignored so
            // closing the window twice does not crash.
            try {
                getContext().unregisterReceiver(closeReceiver);
            }
            catch(Exception e) {

            }
        }
    }

    /**
     * Holder for one read of the saved login values, filled by getLogindata.
     */
    private class LoginData {
        boolean is_save;
        String username = "";
        String password = "";
    }
}
