/*
 * Robolectric tests drive the personal tab of MainActivity and each screen it opens against the
 * local BackendServer: sign-in and its calendar, points, messages, staff, profile editing, WeChat
 * sharing and settings. Before each test, fresh() resets the backend and marks the guide and start
 * page as seen. Most tests then go through centre(), which logs in, builds the main screen into
 * the shared main controller and waits for the profile. The helpers each click something and catch
 * what follows: opened() the started intent, tip() the toast, confirm() the dialog's 确定 button and
 * start() the activity built from an intent. Tests that need failing requests stop the backend and
 * start it again in a finally block.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.braretor.asst.common.activity.WebviewActivity;
import com.braretor.asst.common.model.BasPushMessageEntity;
import com.braretor.asst.personal.activity.*;
import com.braretor.asst.utils.DataCache;
import com.braretor.framework.common.model.*;
import com.braretor.framework.ui.WheelView;
import com.braretor.framework.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.*;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.BackendServer;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre, sign-in and calendar, points, messages, staff, profile edit, WeChat share, settings. */
public class PersonalTest extends AppTestBase {
    /**
     * U1 is the account most tests log in as; it shows the 店长 role, so the staff row is visible.
     * PROFILE is the backend URL that returns U1's stored profile, read after a save to see what
     * reached the server.
     */
    static final String U1 = "13800000001", PROFILE = "http://127.0.0.1:18080/mobile/appDispatch.do?action=appUser&method=userInfo&mobile=" + U1;
    /**
     * Set by centre() and kept so that tests can pause and resume the main screen; the tests rely
     * on that resume to make the personal tab reload its profile and badge.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void fresh() throws Exception {
        // Data changed by an earlier test, such as signs, staff, messages read or profile edits,
        // would otherwise carry over into this one.
        BackendServer.reset();
        // Both flags are set false so that MainActivity opens straight to its content. commit()
        // writes synchronously, so the values are stored before any activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.braretor.asst", 0).edit()
                .putBoolean(MainActivity.FIRST_IN_KEY, false).putBoolean(MainActivity.FLAG_SHOW_START_PAGE, false).commit();
    }

    /** Logs in, opens the main screen's personal tab and returns its view once the profile shows. */
    View centre(String mobile) {
        login(mobile);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets work already posted on the main looper run before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        main.get().findViewById(R.id.personal_lay).performClick();
        // A non-empty role means the profile answer has been bound; checking tab() first avoids
        // reading from a fragment that is not attached yet.
        waitFor(() -> tab() != null && text(tab(), R.id.role).length() > 0);
        return tab();
    }

    View tab() {
        // Looks up the fragment by tag in the framework fragment manager, so the result is null
        // until the personal tab has been opened once.
        android.app.Fragment f = main.get().getFragmentManager().findFragmentByTag("PersonalFragment");
        return f == null ? null : f.getView();
    }

    static String text(Object o, int id) {
        // Accepts either an Activity, searched through its decor view, or a view subtree, so the
        // same helper reads activities and the fragment's view.
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** Clicks v and returns the activity intent it started. */
    static Intent opened(View v) {
        // Robolectric's getNextStartedActivity removes each intent it returns, so this empty loop
        // drains intents left from earlier steps and the one caught below comes from this click.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        v.performClick();
        // A one-element array is used because the lambda can capture only effectively final
        // locals; the condition stores the intent while it polls.
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return i[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent i) {
        // Checks the target class before building, so a click that opens the wrong screen fails
        // here rather than later as a missing view.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static void tip(View v, String expected) {
        // Clearing first stops an earlier toast with the same text from satisfying the wait.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        v.performClick();
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void confirm() {
        // Clicks any touchable in the latest dialog whose label is 确定, whichever button slot it
        // sits in.
        for (View b : ShadowDialog.getLatestDialog().getWindow().getDecorView().getTouchables()) {
            if ("确定".equals(((TextView) b).getText().toString())) b.performClick();
        }
    }

    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static ListView list(Activity a, int id) {
        // PullToRefreshListView wraps a plain ListView, and its adapter holds the pull header at
        // position 0.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Item rows (without the list's header row), -1 before the first answer. */
    static int rows(Activity a, int id) {
        // Subtracts the header row. The -1 for a missing adapter keeps a wait for 0 rows from
        // passing before the first answer. For example, an adapter count of 3 gives 2 items.
        return list(a, id).getAdapter() == null ? -1 : list(a, id).getAdapter().getCount() - 1;
    }

    static String month(LocalDate d) {
        // The month is not zero-padded, so May gives "5月", the form the calendar's year_month
        // label is compared against.
        return d.getYear() + "年" + d.getMonthValue() + "月";
    }

    @Test
    public void personalCentreShowsProfilePointsBadgeAndStaffRow() {
        View v = centre(U1);
        assertEquals("张明 康乐大药房 店长", text(v, R.id.display_name) + " " + text(v, R.id.store_name) + " " + text(v, R.id.role));
        // Points and the unread count are polled separately from the profile fields, since they
        // may be bound after the role.
        waitFor(() -> "25".equals(text(v, R.id.score_num)) && "10".equals(text(v, R.id.msg_num)));
        assertEquals(View.VISIBLE, v.findViewById(R.id.msg_num).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.staff_lay).getVisibility());
        // each row opening its screen: the tests below, through opened() and start()
    }

    @Test
    public void personalCentreWithoutShopkeeperRoleOrMessagesHidesStaffAndBadge() {
        // A seeded clerk account: role 店员, no points and no unread messages, so the staff row and
        // the badge are both hidden.
        View v = centre("13800000003");
        assertEquals("店员", text(v, R.id.role));
        waitFor(() -> "0".equals(text(v, R.id.score_num)));
        assertEquals(View.GONE, v.findViewById(R.id.staff_lay).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.msg_num).getVisibility());
    }

    @Test
    public void signRowSignsAndOpensCalendarWithMonthsByArrowsAndSwipe() {
        View v = centre(U1);
        ShadowToast.reset();
        // One click both signs (the 签到成功 toast) and opens the calendar. The default of true in
        // getBooleanExtra means a missing signRepeat extra fails the check.
        Intent i = opened(v.findViewById(R.id.sign_lay));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertFalse(i.getBooleanExtra("signRepeat", true));
        PersonalSignActivity s = start(PersonalSignActivity.class, i);
        LocalDate now = LocalDate.now();
        waitFor(() -> "5".equals(text(s, R.id.today_score)) && month(now).equals(text(s, R.id.year_month)));
        assertEquals("累计积分：35", text(s, R.id.total_score));
        assertEquals(View.GONE, s.findViewById(R.id.notsign_btn).getVisibility());
        // The week header holds seven day-name cells.
        assertEquals(7, ((GridView) s.findViewById(R.id.week_list)).getAdapter().getCount());
        GridView grid = s.findViewById(R.id.sign_list);
        String signed = "";
        // Builds day plus currentMonth for each signed cell. On the 9th, for example, only today
        // signed gives "9true"; any other signed day, or a signed cell from a neighbouring month,
        // changes the string.
        for (int k = 0; k < grid.getAdapter().getCount(); k++) {
            DayInfo d = (DayInfo) grid.getAdapter().getItem(k);
            if (d.getSigned()) signed += d.getDay() + d.getCurrentMonth();
        }
        assertEquals(now.getDayOfMonth() + "true", signed);
        // arrows and swipes: previous, next (swipe left), next, previous (swipe right)
        int[] steps = {R.id.btn_prev, -300, R.id.btn_next, 300}, months = {-1, 0, 1, 0};
        // Even k clicks an arrow id; odd k swipes by that distance. Offsets from this month run -1
        // (prev), 0 (swipe left by 300), +1 (next), 0 (swipe right by 300).
        for (int k = 0; k < 4; k++) {
            if (k % 2 == 0) s.findViewById(steps[k]).performClick();
            else swipe(grid, steps[k]);
            // A final copy, needed because the lambda captures it.
            final String m = month(now.plusMonths(months[k]));
            waitFor(() -> m.equals(text(s, R.id.year_month)));
        }
    }

    static void swipe(View grid, float dx) {
        // Sends down, move and up events 20 ms apart at y = 200, starting at x = 400 and moving
        // dx/2 each step. For dx = -300, x runs 400, 250, 100: a 300 px drag to the left.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int k = 0; k < 3; k++) grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * k, actions[k], 400 + dx * k / 2, 200, 0));
    }

    @Test
    public void signButtonOnCalendarThenRepeatedSignRow() {
        View v = centre(U1);
        // Opens the calendar directly with signRepeat false and without signing, so the calendar's
        // own sign button is offered.
        PersonalSignActivity s = start(PersonalSignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalSignActivity.class).putExtra("signRepeat", false));
        waitFor(() -> s.findViewById(R.id.notsign_btn).getVisibility() == View.VISIBLE);
        s.findViewById(R.id.notsign_btn).performClick();
        waitFor(() -> "5".equals(text(s, R.id.today_score)) && s.findViewById(R.id.notsign_btn).getVisibility() == View.GONE);
        // After signing through the button, the sign row reports a repeat: signRepeat is true, the
        // repeat layout shows and today's prefix is hidden.
        Intent again = opened(v.findViewById(R.id.sign_lay));
        assertTrue(again.getBooleanExtra("signRepeat", false));
        PersonalSignActivity r = start(PersonalSignActivity.class, again);
        assertEquals(View.VISIBLE, r.findViewById(R.id.sign_repeat_lay).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.today_sign_prefix).getVisibility());
    }

    @Test
    public void pointsTabsListTheirRecordsAndRulesPage() throws Exception {
        View v = centre(U1);
        waitFor(() -> "25".equals(text(v, R.id.score_num)));
        PersonalScoreActivity a = start(PersonalScoreActivity.class, opened(v.findViewById(R.id.score_lay)));
        assertEquals("25 5", text(a, R.id.availabel_score) + " " + text(a, R.id.used_score));
        // Tab counts for all, in and out; the 3 under all is the 2 incoming plus the 1 outgoing.
        // Each wait uses its own tab's count.
        int[] tabs = {R.id.tab_all, R.id.tab_in, R.id.tab_out}, counts = {3, 2, 1};
        for (int k = 0; k < 3; k++) {
            a.findViewById(tabs[k]).performClick();
            final int n = counts[k];
            waitFor(() -> rows(a, R.id.score_list) == n);
        }
        ListView l = list(a, R.id.score_list);
        // After the out tab, position 1 (after the header) is the single spending record; a null
        // convertView makes the adapter build a fresh row.
        assertEquals(Arrays.asList("积分兑换", "2025-05-20 11:00", "-5"), texts(l.getAdapter().getView(1, null, l)));
        ShadowToast.reset();
        ((PullToRefreshListView) a.findViewById(R.id.score_list)).setRefreshing();
        // Pulling when no further page exists shows 没有更多数据了 and leaves the one row in place.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(a, R.id.score_list));
        Intent rule = opened(a.findViewById(R.id.top_right_lay));
        assertEquals(WebviewActivity.class.getName() + " 积分规则", rule.getComponent().getClassName() + " " + rule.getStringExtra("title"));
        // The shadow WebView renders nothing, so the rules page is fetched directly from link_url
        // to check its text.
        assertTrue(page(rule.getStringExtra("link_url")).contains("每日签到一次可获得5积分"));
    }

    @Test
    public void messagesPageAndReadingOneLowersTheBadge() {
        View v = centre(U1);
        waitFor(() -> "10".equals(text(v, R.id.msg_num)));
        NewsListActivity a = start(NewsListActivity.class, opened(v.findViewById(R.id.msg_lay)));
        waitFor(() -> rows(a, R.id.news_list) == 10);
        ((PullToRefreshListView) a.findViewById(R.id.news_list)).setRefreshing();
        // The first page holds 10 messages and the pull appends 2 more, for 12.
        waitFor(() -> rows(a, R.id.news_list) == 12);
        ListView l = list(a, R.id.news_list);
        assertEquals("新促销上线", texts(l.getAdapter().getView(1, null, l)).get(0));
        // Position 1 is the first message, after the header; the status becomes "1" once it has
        // been read.
        l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
        waitFor(() -> "1".equals(((BasPushMessageEntity) l.getAdapter().getItem(1)).getStatus()));
        // Resuming the main screen makes the tab fetch the badge again: 10 becomes 9.
        main.pause().resume();
        waitFor(() -> "9".equals(text(v, R.id.msg_num)));
    }

    @Test
    public void staffListAddThenDeleteDownToTheEmptyPicture() {
        View v = centre(U1);
        // The controller is kept so that the staff screen can be paused and resumed to reload its
        // list.
        ActivityController<PersonalStaffActivity> c = Robolectric.buildActivity(PersonalStaffActivity.class,
                opened(v.findViewById(R.id.staff_lay))).setup();
        PersonalStaffActivity a = c.get();
        waitFor(() -> rows(a, R.id.staff_list) == 1);
        PersonalStaffAddActivity add = start(PersonalStaffAddActivity.class, opened(a.findViewById(R.id.top_right_lay)));
        set(add, R.id.name, "王强");
        set(add, R.id.mobile, "13900000011");
        // tip() waits for 提交成功, after which the add screen finishes itself.
        tip(add.findViewById(R.id.btn_submit), "提交成功");
        assertTrue(add.isFinishing());
        c.pause().resume();
        // On resume the list reloads with 2 staff; the new one sits at position 2, after the
        // existing one.
        waitFor(() -> rows(a, R.id.staff_list) == 2);
        ListView l = list(a, R.id.staff_list);
        assertEquals(Arrays.asList("王强", "13900000011", "删除"), texts(l.getAdapter().getView(2, null, l)));
        // Each pass deletes the row at position 1 and confirms the dialog; n is the count left, 1
        // and then 0.
        for (int n = 1; n >= 0; n--) {
            l.getAdapter().getView(1, null, l).findViewById(R.id.delete).performClick();
            confirm();
            final int left = n;
            waitFor(() -> rows(a, R.id.staff_list) == left);
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty_lay).getVisibility());
        c.pause().resume();
        settle();
        // After the empty list is reloaded on resume, the list view stays hidden behind the empty
        // picture.
        assertEquals(View.GONE, a.findViewById(R.id.staff_list).getVisibility());
    }

    @Test
    public void staffAddChecksNameAndMobileAndShowsTheServerAnswer() {
        login(U1);
        PersonalStaffAddActivity add = Robolectric.buildActivity(PersonalStaffAddActivity.class).setup().get();
        View b = add.findViewById(R.id.btn_submit);
        // Checks run in order: empty name, empty mobile, a mobile too short (7 digits), then the
        // server's answer for a number that already belongs to a user; the screen stays open
        // throughout.
        tip(b, "请输入店员姓名");
        set(add, R.id.name, "王强");
        tip(b, "请输入店员手机号");
        set(add, R.id.mobile, "1390000");
        tip(b, add.getString(R.string.login_alert_mobile_valid));
        set(add, R.id.mobile, "13800000003");
        tip(b, "该手机号已注册");
        assertFalse(add.isFinishing());
    }

    static InputStream png() {
        // A solid 40×30 PNG, encoded on each call so that every caller gets a fresh stream from
        // the start.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** Taps the image view, picks entry k (0 camera, 1 gallery) and returns the request started. */
    static IntentForResult source(Activity a, int view, int k) {
        // The source dialog lists the camera at item 0 and the gallery at item 1.
        a.findViewById(view).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(k);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Hands back a gallery pick of a picture. */
    static void picked(Activity a, IntentForResult pick) {
        Uri u = Uri.parse("content://media/external/images/media/7");
        // The content URI is backed by png(), so the activity can open and decode the picked
        // image.
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(u, PersonalTest::png);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(u));
    }

    @Test
    public void profileEditChangesFieldsCityAndPhotosThenSaves() throws Exception {
        View v = centre(U1);
        PersonalCompleteInfoActivity a = start(PersonalCompleteInfoActivity.class, opened(v.findViewById(R.id.personal_set)));
        waitFor(() -> "张明".equals(text(a, R.id.name)));
        // Seeded values: contact is the mobile, and the city is 广东省广州市.
        assertEquals(U1 + "广东省广州市", text(a, R.id.contact) + text(a, R.id.province_text) + text(a, R.id.city_text));
        set(a, R.id.name, "张明明");
        set(a, R.id.storeName, "康乐药房二店");
        // Toggles the role to 店员, which the tab shows after the save.
        a.findViewById(R.id.check_staff).performClick();
        a.findViewById(R.id.select_city_lay).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        settle();
        WheelView p = d.findViewById(R.id.province), c = d.findViewById(R.id.city);
        // One row is taken as a third of the wheel's height, so 3*h moves the province wheel three
        // rows and h moves the city wheel one, landing on 浙江省宁波市. Settling between the two lets
        // the city wheel refill for the new province first.
        int h = p.getHeight() / 3;
        p.scrollTo(0, 3 * h);
        settle();
        c.scrollTo(0, h);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("浙江省宁波市", text(a, R.id.province_text) + text(a, R.id.city_text));
        picked(a, source(a, R.id.user_portrait, 1));
        // The gallery pick for the portrait leads to a crop request with code 3, answered with a
        // 250×250 bitmap under "data".
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, crop.requestCode);
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        IntentForResult cam = source(a, R.id.photo_data, 0);
        // The camera intent names its output file, so the test writes a PNG there and returns
        // RESULT_OK with no data, as a camera does when given an output.
        File shot = new File(((Uri) cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(shot)) {
            o.write(png().readAllBytes());
        }
        shadowOf(a).receiveResult(cam.intent, Activity.RESULT_OK, null);
        tip(a.findViewById(R.id.btn_submit), "保存成功");
        assertTrue(a.isFinishing());
        a.findViewById(R.id.user_portrait).draw(new Canvas(Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        main.pause().resume();
        waitFor(() -> "张明明 康乐药房二店 店员".equals(text(v, R.id.display_name) + " " + text(v, R.id.store_name) + " " + text(v, R.id.role)));
        String prof = page(PROFILE);
        // Both the logoImage and businessLicenseImage keys must be followed within 20 characters
        // by an upload path, meaning both pictures were uploaded; prof is printed on failure.
        assertTrue(prof, prof.contains("宁波市") && prof.matches(".*logoImage.{1,20}upload.*businessLicenseImage.{1,20}upload.*"));
    }

    @Test
    public void profileEditChecksFieldsAndDropsADeletedLicencePhoto() throws Exception {
        login(U1);
        PersonalCompleteInfoActivity a = Robolectric.buildActivity(PersonalCompleteInfoActivity.class).setup().get();
        waitFor(() -> "张明".equals(text(a, R.id.name)));
        // Each required field in turn is set to a single space, checked for its tip and then
        // restored, so only one field is ever invalid.
        int[] ids = {R.id.name, R.id.storeName, R.id.address, R.id.cert};
        String[] tips = {"请输入姓名", "请输入药店名称", "请输入详细地址", "请输入经营许可证号"};
        for (int k = 0; k < ids.length; k++) {
            String old = text(a, ids[k]);
            set(a, ids[k], " ");
            tip(a.findViewById(R.id.btn_submit), tips[k]);
            set(a, ids[k], old);
        }
        // The licence is picked from the gallery; its Bitmap is held in the view's tag until it is
        // deleted.
        picked(a, source(a, R.id.photo_data, 1));
        assertTrue(a.findViewById(R.id.photo_data).getTag() instanceof Bitmap);
        a.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertEquals(View.GONE, a.findViewById(R.id.tv_delete).getVisibility());
        tip(a.findViewById(R.id.btn_submit), "保存成功");
        // With the new licence deleted, the save keeps the stored /img/lic1.png.
        assertTrue(page(PROFILE).contains("/img/lic1.png"));
    }

    @Test
    public void profileEditWithoutTheCityListStillLoadsItsForm() throws Exception {
        login(U1);
        DataCache.getCityList().clear();
        // start().stop() leaves the server down, so the city request fails; the finally block
        // starts it again even if the setup throws.
        BackendServer.start().stop();
        PersonalCompleteInfoActivity a;
        try {
            a = Robolectric.buildActivity(PersonalCompleteInfoActivity.class).setup().get();
            settle();
        } finally {
            BackendServer.start();
        }
        // Despite the failure the loading dialog is closed and the submit button is wired.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.btn_submit).hasOnClickListeners());
    }

    @Test
    public void profileEditPicksAProvinceWithoutSoldCities() throws Exception {
        login(U1);
        // Sets the BARE city lists for PersonalCompleteInfoActivity; the finally block passes
        // null.
        AccountTest.cityLists(PersonalCompleteInfoActivity.class, AccountTest.BARE);
        try {
            PersonalCompleteInfoActivity a = Robolectric.buildActivity(PersonalCompleteInfoActivity.class).setup().get();
            waitFor(() -> "广东省广州市".equals(text(a, R.id.province_text) + text(a, R.id.city_text)));
            a.findViewById(R.id.select_city_lay).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            settle();
            WheelView p = d.findViewById(R.id.province);
            // One row down selects 海南省, which has no cities, so the city text stays blank and the
            // save asks for a province and city.
            p.scrollTo(0, p.getHeight() / 3);
            settle();
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals("海南省/", text(a, R.id.province_text) + "/" + text(a, R.id.city_text));
            tip(a.findViewById(R.id.btn_submit), "请选择所在省市");
            // With 海南省 saved as the city, a new instance still loads the form.
            Tools.saveCity(a, "海南省");
            PersonalCompleteInfoActivity again = Robolectric.buildActivity(PersonalCompleteInfoActivity.class).setup().get();
            waitFor(() -> "张明".equals(text(again, R.id.name)));
        } finally {
            AccountTest.cityLists(PersonalCompleteInfoActivity.class, null);
        }
    }

    @Test
    public void shareNeedsWeChatThenSendsThePage() {
        View v = centre(U1);
        PersonalWeixinActivity a = start(PersonalWeixinActivity.class, opened(v.findViewById(R.id.weixin_lay)));
        // With no com.tencent.mm package installed, sharing only shows the install tip.
        tip(a.findViewById(R.id.top_right_lay), "请先安装微信");
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(a.getPackageManager()).installPackage(wx);
        a.findViewById(R.id.top_right_lay).performClick();
        // Reads the last request handed to the WeChat API: a chat-session share of the web page,
        // with a non-empty thumbnail.
        SendMessageToWX.Req r = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, r.scene);
        assertEquals(a.getString(R.string.wx_share_weburl) + " 推荐你使用销售助手 " + a.getString(R.string.wx_share_description),
                ((WXWebpageObject) r.message.mediaObject).webpageUrl + " " + r.message.title + " " + r.message.description);
        assertTrue(r.message.thumbData.length > 0);
    }

    @Test
    public void settingsShowVersionAndOpenHelpAndAboutPages() throws Exception {
        View v = centre(U1);
        InstallActivity a = start(InstallActivity.class, opened(v.findViewById(R.id.top_right_lay)));
        assertEquals("1.0.0", text(a, R.id.code));
        WebviewActivity help = start(WebviewActivity.class, opened(a.findViewById(R.id.help_lay)));
        assertEquals("帮助", text(help, R.id.top_title));
        // The help page is fetched from the WebView's last loaded URL, since the shadow renders
        // nothing.
        assertTrue(page(shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl()).contains("<h3>帮助</h3>"));
        Intent about = opened(a.findViewById(R.id.about_lay));
        assertEquals(WebviewActivity.class.getName() + " 关于我们", about.getComponent().getClassName() + " " + about.getStringExtra("title"));
        assertTrue(page(about.getStringExtra("link_url")).contains("当前版本：V1.0"));
    }

    // ---- failures, returns and selections on the personal screens

    /** The pull header of a list: "正在加载..." while a pull is under way. */
    static String pullText(Activity a, int id) {
        // The header at position 0 is a TextView whose text follows the pull state; "下拉加载更多" is
        // shown when no pull is running.
        return ((TextView) list(a, id).getAdapter().getView(0, null, list(a, id))).getText().toString();
    }

    @Test
    public void signScreenHidesLoadingWhenTheScoreFailsAndGivesTheChosenHeaderDay() throws Exception {
        login(U1);
        PersonalSignActivity s = Robolectric.buildActivity(PersonalSignActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalSignActivity.class).putExtra("signRepeat", false)).setup().get();
        waitFor(() -> s.findViewById(R.id.notsign_btn).getVisibility() == View.VISIBLE && text(s, R.id.year_month).length() > 0);
        com.braretor.asst.personal.adapter.PersonalSignHeaderAdapter h =
                (com.braretor.asst.personal.adapter.PersonalSignHeaderAdapter) ((GridView) s.findViewById(R.id.week_list)).getAdapter();
        // Choosing header index 2 makes getData() return that same day item.
        h.setItemClick(2);
        settle();
        assertSame(h.getItem(2), h.getData());
        s.findViewById(R.id.notsign_btn).performClick();
        // Sleeps in 20 ms steps, up to 500 of them, while the main looper is idle, that is until
        // the sign answer posts its work.
        for (int k = 0; k < 500 && shadowOf(Looper.getMainLooper()).isIdle(); k++) Thread.sleep(20);
        // signed; the score request that follows finds no server
        BackendServer.start().stop();
        try {
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void failedPullsEndTheIndicatorAndTheNextPullAsksThatPageAgain() {
        login(U1);
        NewsListActivity n = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        PersonalScoreActivity p = Robolectric.buildActivity(PersonalScoreActivity.class).setup().get();
        PersonalStaffActivity st = Robolectric.buildActivity(PersonalStaffActivity.class).setup().get();
        // Waits for all three first pages: 10 messages, 3 point records and 1 staff member.
        waitFor(() -> rows(n, R.id.news_list) == 10 && rows(p, R.id.score_list) == 3 && rows(st, R.id.staff_list) == 1);
        Activity[] as = {n, p, st};
        int[] ids = {R.id.news_list, R.id.score_list, R.id.staff_list};
        BackendServer.start().stop();
        try {
            for (int k = 0; k < 3; k++) ((PullToRefreshListView) as[k].findViewById(ids[k])).setRefreshing();
            // The header returning to 下拉加载更多 on all three lists shows that each failed pull ended
            // its indicator.
            waitFor(() -> "下拉加载更多".equals(pullText(n, ids[0])) && "下拉加载更多".equals(pullText(p, ids[1]))
                    && "下拉加载更多".equals(pullText(st, ids[2])));
        } finally {
            BackendServer.start();
        }
        ((PullToRefreshListView) n.findViewById(R.id.news_list)).setRefreshing();
        // With the server back, the pull reaches 12 rows, the same count the first successful
        // page-2 pull gives.
        waitFor(() -> rows(n, R.id.news_list) == 12);
    }

    @Test
    public void messagesOnReturnAndPointsOnANewViewStartAgainFromTheFirstPage() {
        login(U1);
        ActivityController<NewsListActivity> c = Robolectric.buildActivity(NewsListActivity.class).setup();
        NewsListActivity n = c.get();
        waitFor(() -> rows(n, R.id.news_list) == 10);
        ((PullToRefreshListView) n.findViewById(R.id.news_list)).setRefreshing();
        waitFor(() -> rows(n, R.id.news_list) == 12);
        c.pause().resume();
        // Waits for any rows, then asserts exactly 10, so the reload on resume holds only page 1
        // and not the 12 loaded before.
        waitFor(() -> rows(n, R.id.news_list) > 0);
        assertEquals(10, rows(n, R.id.news_list));
        PersonalScoreActivity p = Robolectric.buildActivity(PersonalScoreActivity.class).setup().get();
        waitFor(() -> rows(p, R.id.score_list) == 3);
        android.app.Fragment f = p.getFragmentManager().findFragmentById(R.id.main_contrainer);
        // Detaching and attaching rebuilds the fragment's view, and its list loads from page 1
        // again: 3 records.
        p.getFragmentManager().beginTransaction().detach(f).commitNow();
        p.getFragmentManager().beginTransaction().attach(f).commitNow();
        waitFor(() -> rows(p, R.id.score_list) > 0);
        assertEquals(3, rows(p, R.id.score_list));
    }

    @Test
    public void personalTabGoesHomeOnAReturnSignedOutFromSettings() {
        View v = centre(U1);
        InstallActivity set = start(InstallActivity.class, opened(v.findViewById(R.id.top_right_lay)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        set.findViewById(R.id.btn_submit).performClick();
        // Confirms sign-out in the settings dialog; on resume the main screen replaces the
        // personal tab with HomeFragment.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        main.pause().resume();
        waitFor(() -> main.get().getFragmentManager().findFragmentById(R.id.content_fragment)
                instanceof com.braretor.asst.home.fragment.HomeFragment);
    }
}
