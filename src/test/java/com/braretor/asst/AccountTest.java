/*
 * Drives the account flows end to end through Robolectric screens against the local BackendServer.
 * It covers password and SMS-code login, two-step registration with city picking and a licence
 * photo, forgotten, set and changed passwords, and logout. Each test starts from a reset backend,
 * with preferences marking the app as already opened. It then taps views and asserts on toasts,
 * started Intents, the in-memory login user and the Login preferences. The helpers at the end hold
 * the shared tap-then-wait patterns, spacing taps so each one gets through.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braretor.asst.common.activity.WebviewActivity;
import com.braretor.asst.personal.model.City;
import com.braretor.asst.personal.activity.InstallActivity;
import com.braretor.asst.personal.activity.RegisterActivity;
import com.braretor.asst.personal.activity.RegisterResetPassActivity;
import com.braretor.asst.personal.activity.RegisterSecondActivity;
import com.braretor.asst.ui.LoginEvent;
import com.braretor.asst.utils.DataCache;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.base.User;
import com.braretor.framework.ui.WheelView;
import com.braretor.framework.util.Tools;
import com.google.gson.Gson;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login by password and by SMS code, registration, forgotten / set / changed password, logout. */
public class AccountTest extends AppTestBase {
    /**
     * Three accounts in different states. U1 logs in with the password 123456, U2 must still set a
     * password, and U3 must still complete registration.
     */
    static final String U1 = "13800000001", U2 = "13800000002", U3 = "13800000003";

    @Before
    public void fresh() throws Exception {
        // Tests register users and change passwords, so each one begins from the backend's initial
        // data.
        BackendServer.reset();
        // Not the first run: no guide, no start page.
        prefs(app().getPackageName()).edit()
                .putBoolean(MainActivity.FIRST_IN_KEY, false).putBoolean(MainActivity.FLAG_SHOW_START_PAGE, false).commit();
    }

    /**
     * Resetting again keeps a changed password or a newly registered user from outliving the test.
     */
    @After
    public void seed() {
        BackendServer.reset();
    }

    @Test
    public void loginByPasswordSavesItAndLogsInAtNextLaunch() {
        MainActivity main = launch();
        View p = popup(main, R.id.personal_lay);
        assertToast("请输入用户名和密码", p, R.id.login_submit);
        type(p, R.id.username, U1, R.id.password, "654321");
        // 654321 is not U1's password, so the login is refused and no user is set.
        assertToast("用户名或密码错误", p, R.id.login_submit);
        assertNull(user());
        logIn(main, p);
        assertFalse(popupWindow().isShowing());
        assertEquals(U1, user().getMobile());
        SharedPreferences login = prefs("Login");
        // After a password login, both the username and the password are stored in the Login
        // preferences.
        assertEquals(U1 + "/123456", login.getString("username", "") + "/" + login.getString("password", ""));

        // Clearing the in-memory user and relaunching checks that the stored credentials log in
        // again without typing.
        GlobalEnvironment.getEnv().setUser(null);
        launch();
        waitFor(() -> user() != null);
        assertEquals(U1, user().getMobile());
    }

    @Test
    public void loginBySmsCode() {
        MainActivity main = launch();
        View p = popup(main, R.id.order_lay);
        // Switches the popup to the SMS-code form.
        p.findViewById(R.id.login_method).performClick();
        // A seven-digit number fails the phone check, so no code is requested.
        type(p, R.id.mobile, "1380000");
        assertToast("请输入正确的手机号码", p, R.id.valid_btn);
        type(p, R.id.mobile, U1);
        assertToast("验证码已发送，请注意查收", p, R.id.valid_btn);
        assertFalse(p.findViewById(R.id.valid_btn).isClickable());
        // Once a code is sent, the button stays disabled during a countdown. Advancing the main
        // looper by 61 seconds lets the countdown run out, makes the button clickable again and
        // changes its label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(p.findViewById(R.id.valid_btn).isClickable());
        assertEquals("重新获取", text(p, R.id.valid_msg));
        type(p, R.id.valid_code, "1");
        assertToast("验证码错误或已失效", p, R.id.login_submit_dynamic);
        // The code is read from what the backend issued for this number. The second argument
        // differs by flow and is passed as it stands.
        type(p, R.id.valid_code, BackendServer.lastCode(U1, "4"));
        p.findViewById(R.id.login_submit_dynamic).performClick();
        // The popup was opened from the order tab, so a successful login continues to that tab's
        // OrderFragment.
        waitFor(() -> main.getFragmentManager().findFragmentByTag("OrderFragment") != null);
        assertEquals(U1, user().getMobile());
        assertFalse(popupWindow().isShowing());
        // An SMS login stores the username with an empty password.
        assertEquals(U1 + "/", prefs("Login").getString("username", "") + "/" + prefs("Login").getString("password", ""));
    }

    @Test
    public void loginFailingOnTheNetworkEndsTheSpinnerWithAMessage() {
        View p = popup(launch(), R.id.personal_lay);
        type(p, R.id.username, U1, R.id.password, "123456");
        // Takes the backend off the network so the login request fails. The finally block brings
        // it back for the remaining steps and later tests.
        BackendServer.start().stop();
        try {
            assertToast("登录失败", p, R.id.login_submit);
        } finally {
            BackendServer.start();
        }
        // The progress dialog must be closed even when the request fails.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registerInTwoSteps() throws Exception {
        String m = "13900000401";
        MainActivity main = launch();
        popup(main, R.id.personal_lay).findViewById(R.id.register).performClick();
        // The register link starts RegisterActivity through an Intent, and the test builds the
        // activity from that same Intent.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("register", i.getStringExtra(RegisterActivity.PARAM_TAG));
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
        View f = reg.findViewById(R.id.register_content);
        type(f, R.id.mobile, m);
        assertToast("验证码已发送，请注意查收", f, R.id.valid_btn);
        assertToast("请输入验证码", f, R.id.next_step_controller);
        type(f, R.id.code, BackendServer.lastCode(m, "0"), R.id.password, "abc12");
        // abc12 has five characters, one below the six-character minimum.
        assertToast("请输入6-20位密码", f, R.id.next_step_controller);
        type(f, R.id.password, "abc123", R.id.confirm_password, "abc124");
        assertToast("两次输入的密码不一致", f, R.id.next_step_controller);
        type(f, R.id.confirm_password, "abc123");
        // The first step already creates the account and logs the user in before the second screen
        // opens.
        Intent second = started(reg, f, R.id.next_step_controller);
        assertEquals(RegisterSecondActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(m, user().getMobile());

        RegisterSecondActivity s = Robolectric.buildActivity(RegisterSecondActivity.class, second).setup().get();
        View v = s.getWindow().getDecorView();
        assertToast("请输入姓名", v, R.id.regist_done);
        type(v, R.id.name, "王五");
        assertToast("请输入药店名称", v, R.id.regist_done);
        type(v, R.id.storeName, "仁和药房");
        assertToast("请选择所在省市", v, R.id.regist_done);
        // The city dialog needs the city list, which reaches DataCache later, so the test waits
        // for it.
        waitFor(() -> !DataCache.getCityList().isEmpty());
        s.findViewById(R.id.select_city_lay).performClick();
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        WheelView province = (WheelView) d.findViewById(R.id.province), city = (WheelView) d.findViewById(R.id.city);
        // Scrolling moves the wheel selection. Idling between the two scrolls lets the province
        // change settle before the city wheel moves.
        province.scrollTo(0, 2 * province.getHeight() / 3);
        idle();
        city.scrollTo(0, city.getHeight() / 3);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("广东省 深圳市", text(v, R.id.province_text) + " " + text(v, R.id.city_text));
        type(v, R.id.address, "南山区1号");
        assertToast("请输入经营许可证号", v, R.id.regist_done);
        type(v, R.id.cert, "914403000000009");
        // The agreement box starts checked. Unchecking it makes submit fail, and checking it again
        // restores the state.
        s.findViewById(R.id.default_select_cb).performClick();
        assertToast("请阅读并同意用户协议", v, R.id.regist_done);
        s.findViewById(R.id.default_select_cb).performClick();
        s.findViewById(R.id.user_agreement).performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link must serve a page that contains the agreement title.
        assertTrue(new String(new URL(web.getStringExtra("link_url")).openStream().readAllBytes(), UTF_8).contains("用户协议"));

        s.findViewById(R.id.photo_data).performClick();
        // Position 1 is the gallery choice, so an ACTION_PICK Intent must follow.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40×30 PNG is written to the cache directory, and its file Uri is returned as the pick
        // result's data.
        File png = new File(app().getCacheDir(), "lic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The chosen image is recorded in the view's tag.
        assertNotNull(((ImageView) s.findViewById(R.id.photo_data)).getTag());

        Intent home = started(s, v, R.id.regist_done);
        s.findViewById(R.id.photo_data).draw(new Canvas(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity m2 = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Clears the tap throttle right after setup so the tab tap is accepted.
        pause();
        m2.findViewById(R.id.personal_lay).performClick();
        // The personal centre loads asynchronously, so the test waits until the name, the store
        // and the role text all appear.
        waitFor(() -> texts(m2.findViewById(R.id.content_fragment)).containsAll(Arrays.asList("王五", "仁和药房", "店长")));
    }

    @Test
    public void registerScreensWithoutExtrasOrCityCacheAndWithADeletedPhoto() throws Exception {
        // Even when built with no extras, RegisterActivity still shows its first fragment.
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertNotNull(reg.getFragmentManager().findFragmentByTag("first"));
        // Empties the static and cached city lists, so this screen has to load the lists itself.
        cityLists(RegisterSecondActivity.class, null);
        // A saved city preselects the form's city, and the submitted profile must contain it.
        Tools.saveCity(app(), "深圳市");
        RegisterSecondActivity s = Robolectric.buildActivity(RegisterSecondActivity.class,
                new Intent(app(), RegisterSecondActivity.class).putExtra("mobile", U3)).setup().get();
        waitFor(() -> !DataCache.getCityList().isEmpty());
        settle();
        s.findViewById(R.id.select_city_lay).performClick();
        WheelView province = (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.province);
        assertEquals(4 + 2, ((ViewGroup) province.getChildAt(0)).getChildCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        View v = s.getWindow().getDecorView();
        type(v, R.id.name, "赵六", R.id.storeName, "仁和药房", R.id.address, "南山区1号", R.id.cert, "914403000000009");
        s.findViewById(R.id.photo_data).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        File png = new File(app().getCacheDir(), "lic.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The photo is deleted before submitting, so the stored profile must not reference an
        // upload.
        s.findViewById(R.id.tv_delete).performClick();
        started(s, v, R.id.regist_done);
        // Reads the stored profile directly from the backend over HTTP.
        String profile = new String(new URL("http://127.0.0.1:18080/mobile/appDispatch.do?action=appUser&method=userInfo&mobile=" + U3)
                .openStream().readAllBytes(), UTF_8);
        assertTrue(profile, profile.contains("深圳市") && !profile.contains("upload"));
    }

    @Test
    public void registerPicksAProvinceWithoutSoldCities() throws Exception {
        // BARE holds a sold province that has no sold city. The finally block empties the lists
        // again for other tests.
        cityLists(RegisterSecondActivity.class, BARE);
        try {
            RegisterSecondActivity s = Robolectric.buildActivity(RegisterSecondActivity.class,
                    new Intent(app(), RegisterSecondActivity.class).putExtra("mobile", U3)).setup().get();
            s.findViewById(R.id.select_city_lay).performClick();
            settle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            WheelView province = (WheelView) d.findViewById(R.id.province);
            province.scrollTo(0, province.getHeight() / 3);
            idle();
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // A province without any sold city can be confirmed with an empty city.
            assertEquals("海南省/", text(s.getWindow().getDecorView(), R.id.province_text) + "/" + text(s.getWindow().getDecorView(), R.id.city_text));
            // With a province name saved as the city, a new screen shows that name as the
            // province.
            Tools.saveCity(app(), "海南省");
            RegisterSecondActivity again = Robolectric.buildActivity(RegisterSecondActivity.class,
                    new Intent(app(), RegisterSecondActivity.class).putExtra("mobile", U3)).setup().get();
            assertEquals("海南省", text(again.getWindow().getDecorView(), R.id.province_text));
        } finally {
            cityLists(RegisterSecondActivity.class, null);
        }
    }

    /** Guangdong with Guangzhou, and Hainan, sold but with no sold city. */
    static final String BARE = "[{code:'440000',name:'广东省',parentId:'0',isSale:1},{code:'440100',name:'广州市',parentId:'440000',isSale:1},"
            + "{code:'460000',name:'海南省',parentId:'0',isSale:1}]";

    /** Empties a screen's own city lists and the city cache, then fills the cache with the given list, if any. */
    static void cityLists(Class<?> screen, String json) throws Exception {
        // These fields are static, so they are read by reflection with a null target. Each one is
        // either a Map or a List and is cleared in place.
        for (String f : new String[]{"cities", "cityMap"}) {
            Field l = screen.getDeclaredField(f);
            l.setAccessible(true);
            if (l.get(null) instanceof Map) ((Map<?, ?>) l.get(null)).clear(); else ((List<?>) l.get(null)).clear();
        }
        DataCache.getCityList().clear();
        // Gson parses BARE's unquoted keys and single-quoted values, and the resulting cities go
        // into the cache.
        if (json != null) DataCache.addAllCities(Arrays.asList(new Gson().fromJson(json, City[].class)));
    }

    @Test
    public void forgottenPasswordThenLogsIn() {
        MainActivity main = launch();
        popup(main, R.id.personal_lay).findViewById(R.id.forget_password).performClick();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View f = reg.findViewById(R.id.register_content);
        type(f, R.id.mobile, "13900000499");
        // An unregistered number is refused before any code is sent.
        assertToast("该手机号尚未注册", f, R.id.valid_btn);
        type(f, R.id.mobile, U3);
        assertToast("验证码已发送，请注意查收", f, R.id.valid_btn);
        type(f, R.id.code, "1");
        assertToast("验证码错误或已失效", f, R.id.next_step_controller);
        type(f, R.id.code, BackendServer.lastCode(U3, "1"));
        f.findViewById(R.id.next_step_controller).performClick();
        // The second step replaces the fragment in the same activity, and the appearance of
        // forget_done marks it.
        waitFor(() -> reg.findViewById(R.id.forget_done) != null);
        View f2 = reg.findViewById(R.id.register_content);
        // Each case breaks one rule, so the toast shows which check fired.
        type(f2, R.id.change_password, "newpass1", R.id.password_confirm, "newpass2");
        assertToast("两次输入的密码不一致", f2, R.id.forget_done);
        type(f2, R.id.change_password, "new", R.id.password_confirm, "new");
        assertToast("请输入6-20位密码", f2, R.id.forget_done);
        type(f2, R.id.change_password, "newpass1", R.id.password_confirm, "");
        assertToast("请再次输入新密码", f2, R.id.forget_done);
        type(f2, R.id.password_confirm, "newpass1");
        f2.findViewById(R.id.forget_done).performClick();
        // Saving the new password logs the user in and finishes the screen.
        waitFor(reg::isFinishing);
        assertEquals(U3, user().getMobile());
        assertFalse(popupWindow().isShowing());
    }

    @Test
    public void loginAnswering98Or1007() {
        MainActivity main = launch();
        View p = popup(main, R.id.personal_lay);
        type(p, R.id.username, U3, R.id.password, "123456");
        // U3's password login is answered with a request to complete registration, and the form is
        // started with U3's mobile.
        assertToast("请先完善注册信息", p, R.id.login_submit);
        Intent fill = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterSecondActivity.class.getName() + " " + U3, fill.getComponent().getClassName() + " " + fill.getStringExtra("mobile"));
        p.findViewById(R.id.login_method).performClick();
        type(p, R.id.mobile, U2);
        assertToast("验证码已发送，请注意查收", p, R.id.valid_btn);
        type(p, R.id.valid_code, BackendServer.lastCode(U2, "4"));
        // U2's code login succeeds, but U2 has no password yet, so RegisterActivity opens in
        // set-password mode with the mobile.
        assertToast("请先设置登录密码", p, R.id.login_submit_dynamic);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.USEFOR_SET_PASSWORD + " " + U2, i.getStringExtra(RegisterActivity.PARAM_TAG) + " " + i.getStringExtra("mobile"));
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
        type(reg.findViewById(R.id.register_content), R.id.change_password, "clerk123", R.id.password_confirm, "clerk123");
        reg.findViewById(R.id.forget_done).performClick();
        // Setting the password finishes the screen and leaves U2 logged in.
        waitFor(reg::isFinishing);
        assertEquals(U2, user().getMobile());
        assertFalse(popupWindow().isShowing());
    }

    @Test
    public void changePasswordFromSettings() {
        // The modify row in settings opens the change-password screen.
        Intent i = fromSettings(loggedInMain(), R.id.modify_lay);
        RegisterResetPassActivity r = Robolectric.buildActivity(RegisterResetPassActivity.class, i).setup().get();
        View v = r.getWindow().getDecorView();
        assertToast("请输入原密码", v, R.id.btn_submit);
        type(v, R.id.orginal_password, "123456", R.id.new_password, "12345");
        assertToast("请输入6-20位密码", v, R.id.btn_submit);
        type(v, R.id.new_password, "654321");
        assertToast("两次输入的密码不一致", v, R.id.btn_submit);
        type(v, R.id.new_password, "123456", R.id.confirm_password, "123456");
        // A new password equal to the old one is refused, even though it matches the confirmation.
        assertToast("新密码不能与原密码相同", v, R.id.btn_submit);
        type(v, R.id.orginal_password, "000000", R.id.new_password, "654321", R.id.confirm_password, "654321");
        // 000000 is not U1's current password, so the change is refused once the form checks pass.
        assertToast("原密码错误", v, R.id.btn_submit);
        type(v, R.id.orginal_password, "123456");
        assertToast("密码修改成功", v, R.id.btn_submit);
        assertTrue(r.isFinishing());
    }

    @Test
    public void logoutFromSettings() {
        // Row 0 returns the settings Intent itself, so the settings screen is built here directly.
        InstallActivity set = Robolectric.buildActivity(InstallActivity.class, fromSettings(loggedInMain(), 0)).setup().get();
        pause();
        set.findViewById(R.id.btn_submit).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出登录吗？", shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(user());
        // Logging out clears the stored username.
        assertEquals("", prefs("Login").getString("username", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // The start-page flag stays off, so the relaunched main screen skips the start page.
        assertFalse(prefs(app().getPackageName()).getBoolean(MainActivity.FLAG_SHOW_START_PAGE, true));
    }

    // ---- helpers

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Returns the in-memory login user, which is null when nobody is logged in.
     */
    static User user() {
        return GlobalEnvironment.getEnv().getLoginUser();
    }

    static MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the main layout is visible, which means the start page has given way.
        waitFor(() -> a.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        return a;
    }

    static MainActivity loggedInMain() {
        MainActivity main = launch();
        logIn(main, popup(main, R.id.personal_lay));
        return main;
    }

    /** Logs u1 in through the popup opened by the personal tab; returns once the personal centre has loaded. */
    static void logIn(MainActivity main, View p) {
        type(p, R.id.username, U1, R.id.password, "123456");
        p.findViewById(R.id.login_submit).performClick();
        // The personal centre's score count becoming visible marks a finished login. settle then
        // lets pending work run before the caller continues.
        waitFor(() -> main.findViewById(R.id.score_num) != null && main.findViewById(R.id.score_num).getVisibility() == View.VISIBLE);
        settle();
    }

    /** Opens settings from the personal centre and, unless row is 0, taps that row; returns the started intent. */
    static Intent fromSettings(MainActivity main, int row) {
        // The top-right button of the personal centre opens settings, and the Intent it starts is
        // taken from the shadow.
        main.findViewById(R.id.top_right_lay).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        // With row 0, the settings Intent is returned without building the settings screen.
        if (row == 0) return i;
        InstallActivity set = Robolectric.buildActivity(InstallActivity.class, i).setup().get();
        set.findViewById(row).performClick();
        return shadowOf(set).getNextStartedActivity();
    }

    static PopupWindow popupWindow() {
        return shadowOf(app()).getLatestPopupWindow();
    }

    /** Taps a bottom tab that needs login; returns the login popup's content. */
    static View popup(MainActivity main, int tab) {
        // These tabs need a login, so tapping one while logged out must show the popup. idle runs
        // the posted show first.
        main.findViewById(tab).performClick();
        idle();
        assertTrue(popupWindow().isShowing());
        return popupWindow().getContentView();
    }

    /** Types texts into edit fields: id, text, id, text ... */
    static void type(View root, Object... idText) {
        // Arguments are read in pairs. Ids must be Integer and texts must be String, and an
        // odd-length list fails on its last id.
        for (int k = 0; k < idText.length; k += 2) ((EditText) root.findViewById((Integer) idText[k])).setText((String) idText[k + 1]);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lets LoginEvent's click throttle pass the next tap. */
    static void pause() {
        // Moves the main looper 250 ms forward, which is enough for the next tap to pass the
        // throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Taps the view and waits for a toast, which must read expected. */
    static void assertToast(String expected, View root, int id) {
        // Resetting first stops an earlier toast from satisfying the wait.
        ShadowToast.reset();
        pause();
        root.findViewById(id).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    /** Taps the view and waits for the activity to start another one. */
    static Intent started(Activity a, View root, int id) {
        root.findViewById(id).performClick();
        // A one-element array lets the lambda hand back the Intent it found.
        Intent[] i = new Intent[1];
        // getNextStartedActivity removes the Intent from the shadow, so it is kept the moment it
        // appears.
        waitFor(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        return i[0];
    }
}
