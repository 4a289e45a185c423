/*
 * Drives the home screen, the promotion detail and the distributor choice end to end under
 * Robolectric against the backend replacement, checking view texts, started intents and toasts.
 * Each test starts from a reset backend and a cleared SaleActivity.IS_SELECT_SELLER_END. Tests
 * that submit an order first log in through AppTestBase.login. openSale builds a SaleActivity and
 * waits until its promotion has loaded. tap waits out LoginEvent's throttle before each click, so
 * quick click sequences all register. Dates come from day, relative to today, so the date checks
 * hold on any day the tests run.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretor.asst.home.activity.SaleActivity;
import com.braretor.asst.home.activity.SellerActivity;
import com.braretor.asst.ui.LoginEvent;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeSaleTest extends AppTestBase {

    @Before
    public void seed() throws Exception {
        // Called before each test so that list counts asserted below, such as five home entries or
        // three distributors, don't depend on orders earlier tests submitted.
        BackendServer.reset();
        // A static field outlives a test, so a value set in one test would leak into the next;
        // sellerSubmitErrors asserts it stays false.
        SaleActivity.IS_SELECT_SELLER_END = false;
    }

    /** The home screen ends the start page, lists banners and promotions, pages, opens SaleActivity. */
    @Test
    public void homeListsPromotionsPagesAndOpensSale() {
        // Written with commit, which is synchronous, so the flag is already stored when
        // MainActivity is built on the next line.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.braretor.asst", Context.MODE_PRIVATE)
                .edit().putBoolean(MainActivity.FIRST_IN_KEY, false).commit();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.start_page).getVisibility() == View.GONE);
        final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.sale_list)).getRefreshableView();
        final ViewPager page = a.findViewById(R.id.page);
        // Also waits for a child view in the pager, because the banner click below needs
        // page.getChildAt(0) to exist.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5
                && page.getAdapter() != null && page.getAdapter().getCount() == 2 && page.getChildCount() > 0);
        final View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(Arrays.asList("阿莫西林春季订货会", "阿莫西林胶囊", "2025-01-01~2030-12-31"), texts(row));
        final ImageView img = row.findViewById(R.id.img);
        // The tag holds the image URL; only its suffix is compared, since the host part comes from
        // the backend server's address.
        assertTrue(img.getTag().toString().endsWith("img/p1_s.png"));
        // The drawable turns into a BitmapDrawable only after the picture is fetched and decoded
        // in the background, so this waits instead of asserting.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);

        ((PullToRefreshListView) a.findViewById(R.id.sale_list)).setRefreshing();
        // The backend has no further page, so the pull ends in the no-more-data toast and the
        // count stays 5.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, lv.getAdapter().getCount());

        // Position 2 opens p2. getNextStartedActivity removes the intent it returns, so the banner
        // check below reads the intent from its own click.
        lv.performItemClick(row, 2, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SaleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p2", open.getStringExtra("promotionId"));
        assertEquals("布洛芬满额有礼", open.getStringExtra("promotionName"));
        page.getChildAt(0).performClick();
        assertEquals("p1", shadowOf(a).getNextStartedActivity().getStringExtra("promotionId"));
    }

    /** The detail shows the promotion; - and + keep the minimum; the date picker sets the receive date. */
    @Test
    public void saleDetailShowsPromotionQuantityAndDate() {
        final SaleActivity s = openSale("p2").get();
        assertEquals("布洛芬缓释胶囊促销", s.top_title.getText().toString());
        assertTrue(((ImageView) s.findViewById(R.id.img)).getTag().toString().endsWith("img/p2d.png"));
        assertTrue(texts(s.findViewById(R.id.main_contrainer)).containsAll(Arrays.asList("布洛芬满额有礼",
                "2025-03-01~2030-06-30", "布洛芬缓释胶囊", "0.3g*20粒", "单次订购满5盒即可参加，每盒赠送3积分。", "5")));
        // With no date chosen, the receive date starts three days after today.
        assertEquals(day(3), text(s, R.id.receive_time));
        // At the minimum of 5, the minus button leaves 5. Then two pluses and one minus give 5 + 2
        // - 1 = 6.
        tap(s.findViewById(R.id.dec_count));
        assertEquals("5", text(s, R.id.count));
        tap(s.findViewById(R.id.add_count));
        tap(s.findViewById(R.id.add_count));
        tap(s.findViewById(R.id.dec_count));
        assertEquals("6", text(s, R.id.count));

        tap(s.findViewById(R.id.receive_time_icon));
        // Lets the fragment transaction that shows the date picker run, so findFragmentByTag can
        // find it.
        idle();
        DatePickerDialog d = (DatePickerDialog) ((DialogFragment) s.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // updateDate takes a zero-based month, so 0 is January and the field reads 2031-01-15.
        d.updateDate(2031, 0, 15);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2031-01-15", text(s, R.id.receive_time));
    }

    /** Submit opens SellerActivity; search filters; confirming a distributor orders; the order tab lists it. */
    @Test
    public void submitThroughDistributorShowsOrderTab() {
        login("13800000001");
        ActivityController<SaleActivity> c = openSale("p2");
        SaleActivity s = c.get();
        // The default count of 5 and the date three days ahead pass checkData, so submitting
        // starts SellerActivity with the medicine id and a JSON submitData.
        tap(s.findViewById(R.id.btn_submit));
        Intent toSeller = shadowOf(s).getNextStartedActivity();
        assertEquals("m2", toSeller.getStringExtra("medId"));
        assertTrue(toSeller.getStringExtra("submitData").contains("\"purchaseNum\":5"));
        // Pausing SaleActivity, and resuming it further down, copies leaving for SellerActivity
        // and coming back, which is when the order tab shows the new order.
        c.pause();

        // Built from the exact intent SaleActivity sent, so SellerActivity receives the same medId
        // and submitData.
        final SellerActivity seller = Robolectric.buildActivity(SellerActivity.class, toSeller).setup().get();
        final ListView lv = ((PullToRefreshListView) seller.findViewById(R.id.seller_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        EditText search = seller.findViewById(R.id.search_edit);
        search.setText("华润");
        // Sends the keyboard's search action, the path that runs the search for the typed text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getAdapter().getCount() == 2);
        // Clicking position 1 picks the first matching distributor, whose name the confirm dialog
        // quotes.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.findViewById(android.R.id.content);
        assertTrue(texts(content).contains("确定选择“华润广东医药有限公司”为配送商吗？"));
        button(content, "确定").performClick();
        // The seller screen finishes only after the order succeeds, so waiting on isFinishing also
        // waits for the reply.
        waitFor(seller::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());

        c.resume();
        final ListView orders = ((PullToRefreshListView) s.findViewById(R.id.order_list)).getRefreshableView();
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 2);
        // 15 matches 5 boxes at the 3 points per box given in the promotion's rule text.
        assertTrue(texts(orders.getAdapter().getView(1, null, orders)).containsAll(Arrays.asList("布洛芬缓释胶囊", "0.3g*20粒", "15")));
    }

    /** SaleDetailFragment.checkData: each failed check shows its tip; tomorrow passes; no minimum means 1. */
    @Test
    public void checkDataTips() {
        login("13800000001");
        SaleActivity s = openSale("p2").get();
        EditText count = s.findViewById(R.id.count);
        TextView time = s.findViewById(R.id.receive_time);
        // Each case gives the count, the date and the expected tip. In order they cover: an empty
        // count, a count below the minimum 5, a count above 9999, an empty date, and today as the
        // date.
        String[][] cases = {{"", day(3), "请输入购买数量"}, {"3", day(3), "购买数量不能少于5"},
                {"10000", day(3), "购买数量不能超过9999"}, {"5", "", "请选择收货日期"}, {"5", day(0), "收货日期须晚于今天"}};
        for (String[] k : cases) {
            count.setText(k[0]);
            time.setText(k[1]);
            tap(s.findViewById(R.id.btn_submit));
            assertEquals(k[2], ShadowToast.getTextOfLatestToast());
        }
        // None of the failing checks started an activity.
        assertNull(shadowOf(s).getNextStartedActivity());
        // The count is still 5 from the last case, so only the date changes, and tomorrow passes.
        time.setText(day(1));
        tap(s.findViewById(R.id.btn_submit));
        assertEquals(SellerActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // p4 sets no minimum, so the required amount shows 1.
        assertEquals("1", text(openSale("p4").get(), R.id.amount_require));
    }

    /** SellerActivity: no distributor chosen shows its tip; a refused order shows the server's message and stays. */
    @Test
    public void sellerSubmitErrors() throws Exception {
        login("13800000001");
        // Builds SellerActivity straight from an intent whose purchaseNum 1 is below p2's minimum
        // of 5, so the backend refuses the order.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SellerActivity.class)
                .putExtra("medId", "m2").putExtra("submitData",
                        "{\"promotionId\":\"p2\",\"purchaseNum\":1,\"expectDate\":\"" + day(3) + "\",\"userName\":\"13800000001\"}");
        final SellerActivity seller = Robolectric.buildActivity(SellerActivity.class, i).setup().get();
        // doSubmitOrder is private. Reflection lets the test submit before any distributor is
        // chosen.
        java.lang.reflect.Method submit = SellerActivity.class.getDeclaredMethod("doSubmitOrder");
        submit.setAccessible(true);
        submit.invoke(seller);
        assertEquals("请选择配送商", ShadowToast.getTextOfLatestToast());

        final ListView lv = ((PullToRefreshListView) seller.findViewById(R.id.seller_list)).getRefreshableView();
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 0);
        button(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "确定").performClick();
        // The refusal comes back as a toast. The screen stays open and the selection-end flag
        // stays false.
        waitFor(() -> "订购数量不能少于5".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(seller.isFinishing());
        assertFalse(SaleActivity.IS_SELECT_SELLER_END);
    }

    /**
     * The promotion name is left empty, so the title must come from loaded data. The wait ends
     * once period holds a date range and top_title has left its default text.
     */
    private static ActivityController<SaleActivity> openSale(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaleActivity.class)
                .putExtra("promotionId", id).putExtra("promotionName", "");
        ActivityController<SaleActivity> c = Robolectric.buildActivity(SaleActivity.class, i).setup();
        final SaleActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.period) != null && text(a, R.id.period).contains("~")
                && !"促销活动".equals(a.top_title.getText().toString()));
        return c;
    }

    /** LoginEvent ignores clicks closer than 200 ms apart. */
    private static void tap(View v) {
        // Advancing the main looper's clock 250 ms puts each click past the 200 ms throttle; idle
        // then runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        v.performClick();
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Today plus the given number of days, formatted as yyyy-MM-dd in the default time zone;
     * day(0) is today.
     */
    private static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Depth-first search for the first Button with exactly this label, or null when there is none.
     */
    private static Button button(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        return null;
    }
}
