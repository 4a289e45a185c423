/*
 * Shows the settings screen: it fills in the app's version name and wires four rows. Two rows open
 * web pages, one opens the password reset screen and one logs out. Logout is confirmed in a
 * dialog. On confirm it wipes the "Login" and "data" preference files, drops the global user,
 * unbinds the push alias and stops push, then returns to MainActivity with its start page turned
 * off. Every listener is set once in initView, which onCreate calls right after the layout is
 * inflated because the findViewById lookups need it.
 */
package com.braretor.asst.personal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.braretor.asst.MainActivity;
import com.braretor.asst.R;
import com.braretor.asst.common.activity.BaseTopActivity;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.util.Tools;

public class InstallActivity extends BaseTopActivity {
    // 定义为成员变量
    private TextView code;
    private RelativeLayout modify_lay;
    private RelativeLayout help_lay;
    private RelativeLayout about_lay;
    private RelativeLayout btn_submit;
    private PackageInfo info = null;
    /**
     * Starts as empty text, so a failed package lookup leaves "" here rather than null.
     */
    private String versionName = "";

    /**
     * 系统设置.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_set_layout);
        initView();
    }

    /**
     * 初始化.
     */
    public void initView() {
        // Top 标题栏
        super.setTopBar(getString(R.string.set_title), true);
        //获得组件
        modify_lay = (RelativeLayout) findViewById(R.id.modify_lay);
        help_lay = (RelativeLayout) findViewById(R.id.help_lay);
        about_lay = (RelativeLayout) findViewById(R.id.about_lay);
        btn_submit = (RelativeLayout) findViewById(R.id.btn_submit);
        code = (TextView) findViewById(R.id.code);
        //获取当前系统的版本
        try {
            // Flag 0 asks for no extra package data, since only versionName is read. If the lookup
            // throws, the empty catch leaves versionName at its initial "".
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
        }
        //设置当前版本
        if (versionName != null) {
            code.setText(versionName);
        } else {
            code.setText("1.0.0");
        }

        //事件设置，修改密码
        modify_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View arg0) {
                Intent intent = new Intent();
                intent.setClass(getBaseContext(), RegisterResetPassActivity.class);
                startActivity(intent);
            }
        });

        //帮助界面数据展示
        help_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Opens the page keyed "help" with the help menu text as its title; the about row
                // below does the same with the key "about".
                Tools.openWXUrl(getApplicationContext(), "help", R.string.set_menu_help, false);
            }
        });

        //关于界面数据展示
        about_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                Tools.openWXUrl(getApplicationContext(), "about", R.string.set_menu_about, false);
            }
        });

        // needLogin returns false, so the click reaches eventClick even for a signed-out user.
        // eventClick makes its own check and returns without showing a dialog when no one is
        // logged in.
        btn_submit.setOnClickListener(new LoginEvent() {

            @Override
            public boolean needLogin() {
                return false;
            }

            @Override
            public void eventClick(final View v) {
                // 如果用户未登录，不处理退出
                User user = GlobalEnvironment.getEnv().getLoginUser();
                if (user == null) {
                    return;
                }

                //设置AlertDialog的标题
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(getString(R.string.set_btn_logout_alert));
                builder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(getString(R.string.btn_sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        //清除登录数据
                        SharedPreferences preferences = getApplicationContext().getSharedPreferences("Login",
                                Context.MODE_PRIVATE);
                        // commit writes synchronously, so the stored login is gone before the
                        // screen switch below.
                        preferences.edit().clear().commit();
                        //清除data数据
                        preferences = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                        preferences.edit().clear().commit();
                        //清除Token字段数据
                        SharedPreferences pre = getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
                        pre.edit().remove("token").commit();
                        //清空user
                        GlobalEnvironment.getEnv().setUser(null);
                        dialog.dismiss();
                        tips(getString(R.string.set_btn_logout_yes));
                        // Hides the logout row so it cannot be pressed again while this screen
                        // stays open.
                        btn_submit.setVisibility(View.GONE);

                        String alias = "";
                        // An empty alias unbinds this device from the user in the push service,
                        // and this is done before push is stopped.
                        JPushInterface.setAlias(getContext(), alias, mTagsCallback);
                        JPushInterface.stopPush(getContext());
                        //返回主页面
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        // If MainActivity is already in the task, CLEAR_TOP brings it forward and
                        // finishes the activities above it, including this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // 设置不显示启动页
                        Tools.setSharedPreferencesValue(InstallActivity.this, MainActivity.FLAG_SHOW_START_PAGE, false);
                        startActivity(intent);
                    }
                });
                builder.create().show();
            }
        });
    }
}
