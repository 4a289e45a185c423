/*
 * Drives the sales-report and sales-history screens under Robolectric against the in-process
 * BackendServer. Each test starts with that server reset and user 13800000001 logged in. Static
 * helpers open popup lists and pick from them, read and set text fields, press submit and capture
 * the toast or CustomDialog that follows, and build date strings relative to today. The tests
 * chain these helpers to fill the report form, walk its validation order, and page through the
 * history tabs. Some tests edit the JsonObject returned by ProductTest.data() so the server
 * answers differently; specsFollowTheMedicine resets the server when it ends.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretor.asst.common.model.SalesReportEntity;
import com.braretor.asst.product.activity.ProductDetailActivity;
import com.braretor.asst.sales.activity.SalesHistoryActivity;
import com.braretor.asst.sales.activity.SalesReportActivity;
import com.braretor.asst.sales.data.SalesService;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yolanda.nohttp.Response;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SalesTest extends AppTestBase {

    @Before
    public void loginU1() {
        // Resetting first clears reports saved by earlier tests, which would otherwise change the
        // exact row counts that salesHistory and failedHistoryPullRetriesItsPage expect.
        BackendServer.reset();
        login("13800000001");
    }

    /** Opens the row's popup, waits for its n entries and picks entry pos. */
    static void pick(Activity a, int row, final int n, int pos) {
        // The click must open a popup, because the list is then taken from the application's
        // latest popup window and its content view is cast to ListView.
        a.findViewById(row).performClick();
        final ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Entries load asynchronously, so this waits for exactly n of them rather than picking
        // from a list that is still empty or only partly filled.
        waitFor(() -> list.getAdapter().getCount() == n);
        // No row view is passed; position and id are both pos.
        list.performItemClick(null, pos, pos);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void set(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Toasts are cleared first so the latest toast can only come from this submit, and a missing
     * tip fails as null rather than as an older text.
     */
    static void submitTip(Activity a, String tip) {
        ShadowToast.reset();
        // Moving the main looper's clock 250 ms ahead puts time between this click and any earlier
        // one; submitted applies the same pause before its click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        a.findViewById(R.id.btn_submit).performClick();
        settle();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calendar.add carries across month and year ends, so on the last day of a month day(1) gives
     * the first of the next month. The result is formatted by DateUtils.getDateString, the same
     * way the screen's dates are compared here.
     */
    static String day(int plus) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plus);
        return DateUtils.getDateString(c.getTime());
    }

    /**
     * The dialog appears asynchronously after the click, so this waits until the latest dialog is
     * a CustomDialog before returning it.
     */
    static CustomDialog submitted(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return (CustomDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Every touchable TextView whose text equals label is clicked, so two matches are both
     * clicked, and if nothing matches the call silently does nothing.
     */
    static void press(CustomDialog d, String label) {
        for (View b : d.getWindow().getDecorView().getTouchables()) {
            if (b instanceof TextView && label.equals(((TextView) b).getText().toString())) b.performClick();
        }
    }

    /** Pick medicine and spec, stock and start come from the server, end from the picker; submit, continue, close. */
    @Test
    public void reportSales() {
        final Activity a = Robolectric.buildActivity(SalesReportActivity.class).setup().get();
        // The medicine popup holds 3 entries; the first is taken.
        pick(a, R.id.med_name_lay, 3, 0);
        assertEquals("阿莫西林胶囊", text(a, R.id.med_name));
        // That medicine has 2 specs; position 1 is the second.
        pick(a, R.id.spec_lay, 2, 1);
        assertEquals("0.5g*12粒", text(a, R.id.spec));
        waitFor(() -> text(a, R.id.start_date).length() > 0);
        // day(1 - dayOfMonth) is the first of the current month; on the 15th it is day(-14). With
        // no earlier report the start defaults to that date and the stock stays empty.
        assertEquals(day(1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(a, R.id.start_date));
        assertEquals("", text(a, R.id.last_stock));

        // settle lets the DatePickerDialog show before it is fetched as the latest dialog.
        a.findViewById(R.id.end_date_icon).performClick();
        settle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from zero, which is also what updateDate expects, so the value
        // passes through unchanged.
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(day(0), text(a, R.id.end_date));
        set(a, R.id.last_stock, "50");
        set(a, R.id.amount, "12");

        press(submitted(a), "确定");
        // Continue: medicine and spec stay, the period and amount clear, stock and start reload from the saved report.
        waitFor(() -> text(a, R.id.last_stock).equals("38"));
        // The new start is the day after the saved end date, which was today.
        assertEquals(day(1), text(a, R.id.start_date));
        assertEquals("", text(a, R.id.end_date));
        assertEquals("", text(a, R.id.amount));
        assertEquals("0.5g*12粒", text(a, R.id.spec));

        set(a, R.id.end_date, day(1));
        set(a, R.id.amount, "8");
        // The dialog's other button ends the screen instead of continuing.
        press(submitted(a), "取消");
        assertTrue(a.isFinishing());
    }

    /** The checks before submitting, in their order, each with its tip. */
    @Test
    public void reportChecks() {
        final Activity a = Robolectric.buildActivity(SalesReportActivity.class).setup().get();
        // With nothing chosen, the medicine check runs first.
        submitTip(a, "请选择药品");
        pick(a, R.id.med_name_lay, 3, 2);
        submitTip(a, "请选择规格");
        pick(a, R.id.spec_lay, 2, 0);
        // Waiting until the start-date lookup has filled the field ensures its reply arrives
        // before the stock is set, so it cannot overwrite the stock afterwards.
        waitFor(() -> text(a, R.id.start_date).length() > 0);
        set(a, R.id.last_stock, "5");
        // Another medicine clears spec and stock.
        pick(a, R.id.med_name_lay, 3, 1);
        // The concatenation is empty only when both fields are empty.
        assertEquals("", text(a, R.id.spec) + text(a, R.id.last_stock));
        submitTip(a, "请选择规格");
        set(a, R.id.start_date, "");
        // This medicine offers a single spec.
        pick(a, R.id.spec_lay, 1, 0);
        waitFor(() -> text(a, R.id.start_date).length() > 0);
        set(a, R.id.start_date, "");
        submitTip(a, "请选择开始日期");
        set(a, R.id.start_date, day(0));
        submitTip(a, "请选择结束日期");
        set(a, R.id.end_date, day(-1));
        set(a, R.id.amount, "0");
        submitTip(a, "请输入销售数量");
        set(a, R.id.amount, "3");
        // The date-order check comes last: the start is today and the end is yesterday.
        submitTip(a, "开始日期不能晚于结束日期");
    }

    /**
     * Posts one fixed report (stock 10, amount 2) through SalesService. done is incremented only
     * when the reply's status is "ok"; a failed or non-ok reply leaves it unchanged, so a waitFor
     * on done keeps waiting.
     */
    static void save(final AtomicInteger done, String cmdId) {
        SalesReportEntity r = new SalesReportEntity();
        r.setCmdId(cmdId);
        r.setLastStock(10);
        r.setAmount(2);
        r.setStartDate("2024-01-01");
        r.setEndDate("2024-01-31");
        new SalesService(RuntimeEnvironment.getApplication()).saveSalesReport(r, new HttpListener<ReturnData>() {
            public void onSucceed(int what, Response<ReturnData> x) { if ("ok".equals(x.get().getStatus())) done.incrementAndGet(); }
            public void onFailed(int what, String url, Object tag, CharSequence e, int code, long ms) { }
        });
    }

    /**
     * Tab fragments are tagged "tab_" plus the tab title. The inner ListView is returned, so its
     * adapter count includes one header row.
     */
    static ListView list(Activity a, String tab) {
        View v = a.getFragmentManager().findFragmentByTag("tab_" + tab).getView();
        return ((PullToRefreshListView) v.findViewById(R.id.sales_list)).getRefreshableView();
    }

    /** The medicine tabs with 全部 first shown, the paged list per medicine, the empty picture, a row opens the product. */
    @Test
    public void salesHistory() throws Exception {
        final AtomicInteger done = new AtomicInteger();
        // Eleven reports go under one cmdId and one under another, twelve in all.
        for (int i = 0; i < 11; i++) save(done, "c11");
        save(done, "c21");
        // All twelve saves must finish before the history opens, or its first page would miss
        // some.
        waitFor(() -> done.get() == 12);

        final SalesHistoryActivity a = Robolectric.buildActivity(SalesHistoryActivity.class).setup().get();
        final GridView grid = (GridView) a.findViewById(R.id.medicine_list);
        // The grid adapter and the default tab fragment appear at different times, so both are
        // awaited.
        waitFor(() -> grid.getAdapter() != null && a.getFragmentManager().findFragmentByTag("tab_全部") != null);
        assertEquals(4, grid.getAdapter().getCount());
        // The 全部 entry is the last of the adapter's 4 items; its blue text marks it as the
        // selected tab.
        TextView all = (TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.medicine_name);
        assertEquals("全部", all.getText().toString());
        assertEquals(a.getResources().getColor(R.color.blue), all.getCurrentTextColor());
        // One header row above the items: 10 of the 12 on page 1, the rest after a pull, then no more.
        waitFor(() -> list(a, "全部").getAdapter() != null && list(a, "全部").getAdapter().getCount() == 11);
        ((PullToRefreshListView) a.getFragmentManager().findFragmentByTag("tab_全部").getView().findViewById(R.id.sales_list)).setRefreshing();
        // 13 is the header plus all 12 reports.
        waitFor(() -> list(a, "全部").getAdapter().getCount() == 13);
        ShadowToast.reset();
        ((PullToRefreshListView) a.getFragmentManager().findFragmentByTag("tab_全部").getView().findViewById(R.id.sales_list)).setRefreshing();
        // A third pull finds nothing more, and the row count stays at 13.
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(13, list(a, "全部").getAdapter().getCount());

        // Grid position 1 is the 布洛芬缓释胶囊 tab.
        grid.performItemClick(null, 1, 1);
        waitFor(() -> a.getFragmentManager().findFragmentByTag("tab_布洛芬缓释胶囊") != null
                && list(a, "布洛芬缓释胶囊").getAdapter() != null);
        // 2 is the header plus the single report saved under the second cmdId.
        assertEquals(2, list(a, "布洛芬缓释胶囊").getAdapter().getCount());
        // Position 0 is the header, so the first report row is at 1.
        View row = list(a, "布洛芬缓释胶囊").getAdapter().getView(1, null, list(a, "布洛芬缓释胶囊"));
        assertEquals("[布洛芬缓释胶囊, 0.3g*20粒, 销售数量：, 2, 上期库存：, 10, 2024-01-01~2024-01-31]", texts(row).toString());
        row.findViewById(R.id.item_lay).performClick();
        // getNextStartedActivity removes the intent it returns from the queue.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m2", open.getStringExtra("medId"));

        ShadowToast.reset();
        // The medicine at grid position 2 has no reports.
        grid.performItemClick(null, 2, 2);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        View empty = a.getFragmentManager().findFragmentByTag("tab_复方感冒灵颗粒").getView();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_lay).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.sales_list).getVisibility());
        assertEquals("暂无上报记录", ((TextView) empty.findViewById(R.id.empty_msg)).getText().toString());
    }

    /** Another medicine whose lookup finds no spec leaves none of the previous medicine's specs to pick. */
    @Test
    public void specsFollowTheMedicine() throws Exception {
        // Empties the specs array of the second medicine in the server data.
        ProductTest.data().getAsJsonArray("medicines").get(1).getAsJsonObject().add("specs", new JsonArray());
        final Activity a = Robolectric.buildActivity(SalesReportActivity.class).setup().get();
        pick(a, R.id.med_name_lay, 3, 0);
        pick(a, R.id.spec_lay, 2, 1);
        pick(a, R.id.med_name_lay, 3, 1);
        settle();
        a.findViewById(R.id.spec_lay).performClick();
        ListView specs = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // After switching medicine, the spec popup has no entries, so the first medicine's 2 specs
        // are not kept.
        assertEquals(0, specs.getAdapter().getCount());
        // Restores the server data edited above so later tests see the original specs.
        BackendServer.reset();
    }

    static PullToRefreshListView pull(Activity a, String tab) {
        return (PullToRefreshListView) a.getFragmentManager().findFragmentByTag("tab_" + tab).getView().findViewById(R.id.sales_list);
    }

    /** A pull the server answers with an error ends, and the next pull asks for the same page. */
    @Test
    public void failedHistoryPullRetriesItsPage() throws Exception {
        final AtomicInteger done = new AtomicInteger();
        save(done, "c11");
        save(done, "c11");
        waitFor(() -> done.get() == 2);
        // With a page size of 1, each pull loads a single report.
        ProductTest.data().addProperty("pageSize", 1);
        final SalesHistoryActivity a = Robolectric.buildActivity(SalesHistoryActivity.class).setup().get();
        // 2 is the header plus the first of the two reports.
        waitFor(() -> a.getFragmentManager().findFragmentByTag("tab_全部") != null
                && list(a, "全部").getAdapter() != null && list(a, "全部").getAdapter().getCount() == 2);
        // The reports element is kept so it can be put back, and replacing it with a string makes
        // the next page request fail.
        JsonElement reports = ProductTest.data().remove("reports");
        ProductTest.data().addProperty("reports", "");
        ShadowToast.reset();
        pull(a, "全部").setRefreshing();
        // Any toast means the failed pull has been answered.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The header shows its idle label again, so the refresh has ended.
        assertEquals("下拉加载更多", ProductTest.header(list(a, "全部")));
        ProductTest.data().add("reports", reports);
        pull(a, "全部").setRefreshing();
        // 3 is the header plus both reports, so the retry asked for the second page again instead
        // of skipping past it.
        waitFor(() -> list(a, "全部").getAdapter().getCount() == 3);
    }

    /** The tabs' reply arriving after the screen saved its state shows the list when the user comes back. */
    @Test
    public void historyReplyAfterStateSaved() {
        ActivityController<SalesHistoryActivity> c;
        // The activity is created, stopped and its state saved while BackendServer's class lock is
        // held, so any server work that locks the same monitor waits and replies only after the
        // state is saved.
        synchronized (BackendServer.class) {
            c = Robolectric.buildActivity(SalesHistoryActivity.class).setup();
            c.pause().stop().saveInstanceState(new Bundle());
        }
        final SalesHistoryActivity a = c.get();
        // The grid filling while stopped shows that the reply was handled after the state was
        // saved.
        waitFor(() -> ((GridView) a.findViewById(R.id.medicine_list)).getAdapter() != null);
        // The tab fragment must appear only after the screen is restarted and resumed.
        c.restart().resume();
        waitFor(() -> a.getFragmentManager().findFragmentByTag("tab_全部") != null && list(a, "全部").getAdapter() != null);
    }
}
