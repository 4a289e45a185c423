/*
 * Tests the order list, invoice upload by camera and gallery, and invoice preview and delete,
 * under Robolectric against the backend replacement reset before each test. Most tests log in,
 * then create orders and invoices straight through OrderService with submitOrder and
 * uploadInvoice. Both helpers block in waitFor until their callback fires. The tests then build
 * OrderActivity or MainActivity and read order_list through count, rows and tiles, which leave out
 * the list's header. Camera and gallery results are simulated: a JPEG is written to the camera
 * intent's output path, or bytes are registered behind a content Uri and returned as the pick
 * result.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.braretor.asst.common.model.PurchaseSubmitEntity;
import com.braretor.asst.home.activity.SaleActivity;
import com.braretor.asst.order.activity.OrderActivity;
import com.braretor.asst.order.data.OrderService;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.common.model.ReturnData;
import com.braretor.framework.http.HttpListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yolanda.nohttp.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** My orders, invoice upload by camera or gallery, invoice preview and delete. */
public class OrderTest extends AppTestBase {

    @Before
    public void seed() {
        BackendServer.reset();
    }

    /** The order tab in MainActivity, its three tabs, a row, and opening the order's promotion. */
    @Test
    public void myOrdersInTheOrderTab() {
        // The new p2 order is the one awaiting invoices; the seeded o1 order appears on the
        // invoiced and all tabs.
        login("13800000001");
        submitOrder("p2", 5);
        // Both flags are stored before MainActivity is built, so it skips the start page and shows
        // the main view directly.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.braretor.asst", 0).edit()
                .putBoolean(MainActivity.FIRST_IN_KEY, false).putBoolean(MainActivity.FLAG_SHOW_START_PAGE, false).commit();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        a.findViewById(R.id.order_lay).performClick();
        View awaiting = row(a, 0);
        assertTrue(texts(awaiting).containsAll(List.of("布洛芬缓释胶囊", "请上传发票（最多5张）")));
        // A new order has no invoices, so its single tile is the upload tile.
        assertEquals(1, tiles(awaiting).getChildCount());
        a.findViewById(R.id.tab_upload).performClick();
        View o1 = row(a, 0);
        assertEquals(List.of("订单号：", "PO2025052000001", "2025-05-20 10:15", "阿莫西林胶囊", "0.25g*24粒", "订购数量：", "10",
                "获得积分：", "20", "发票"), texts(o1));
        // o1 holds one invoice plus the upload tile, two tiles; invoiceTileRules adds four more to
        // reach the limit of five.
        assertEquals(2, tiles(o1).getChildCount());
        a.findViewById(R.id.tab_all).performClick();
        waitFor(() -> rows(a).size() == 2);
        // Row 1 of the all tab is o1, whose promotion is p1.
        rows(a).get(1).findViewById(R.id.order_lay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("promotionId"));
    }

    /** The upload tile, the camera's photo, the upload, then the invoiced tab with the new invoice. */
    @Test
    public void uploadByCameraFromTheAwaitingTab() throws Exception {
        login("13800000001");
        submitOrder("p2", 5);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Tile 0 of an order without invoices is the upload tile. It opens a chooser whose item 0
        // is the camera.
        tap(row(a, 0), 0);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("拍照", shadowOf(chooser).getItems()[0].toString());
        shadowOf(chooser).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // No camera app runs, so the test writes the photo itself to the EXTRA_OUTPUT path. That
        // file's folder may not exist yet.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), picture(200, 120));
        // A camera result carries no data intent; the app reads the file it named.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> "发票上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the upload the screen switches to the invoiced tab, tagged orderTab1, where the
        // order has its invoice tile plus the upload tile.
        waitFor(() -> a.getFragmentManager().findFragmentByTag("orderTab1") != null && rows(a).size() == 2);
        View row = rows(a).get(0);
        assertEquals(2, tiles(row).getChildCount());
        assertEquals(View.VISIBLE, tiles(row).getChildAt(0).findViewById(R.id.status).getVisibility());
    }

    /** A gallery upload from the all tab refreshes the row; the new invoice is previewed and deleted. */
    @Test
    public void galleryUploadThenPreviewAndDelete() {
        login("13800000001");
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        a.findViewById(R.id.tab_all).performClick();
        View row = row(a, 0);
        // On the all tab, row 0 is o1 with one invoice, so tile 1 is its upload tile, and chooser
        // item 1 is the gallery.
        tap(row, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        gallery(a, pick, picture(2400, 1200), Activity.RESULT_OK);
        waitFor(() -> "发票上传成功".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> tiles(rows(a).get(0)).getChildCount() == 3);
        tap(rows(a).get(0), 1);
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        ImageView img = preview.findViewById(R.id.img);
        // The 2400 by 1200 upload is shown 600 pixels wide, a quarter of its width. Waiting on
        // that width also waits for the decode.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 600);
        View delete = preview.findViewById(R.id.delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除这张发票吗？"));
        click(confirm.getWindow().getDecorView(), "确定");
        // Confirming the delete closes the preview at once, before the server answers.
        assertFalse(preview.isShowing());
        waitFor(() -> "发票已删除".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> tiles(rows(a).get(0)).getChildCount() == 2);
    }

    /**
     * Tiles: five invoices leave no upload tile; an accepted invoice offers no delete; on the invoiced tab, deleting an
     * order's last invoice drops its row.
     */
    @Test
    public void invoiceTileRules() {
        login("13800000001");
        // o1 starts with one invoice, so four uploads bring it to the limit of five; the new p2
        // order gets one invoice.
        for (int i = 0; i < 4; i++) uploadInvoice("o1");
        uploadInvoice(submitOrder("p2", 5));
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        a.findViewById(R.id.tab_upload).performClick();
        // The new order is row 0 and o1 is row 1; at five invoices o1 shows no upload tile.
        View o1 = row(a, 1);
        assertEquals(5, tiles(o1).getChildCount());
        tap(o1, 0);
        // o1's first invoice is accepted, so its preview hides the delete button.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).getVisibility());
        // Deleting the new order's only invoice takes it off the invoiced tab, leaving o1 alone.
        tap(rows(a).get(0), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> count(a) == 1);
        assertEquals("PO2025052000001", ((TextView) rows(a).get(0).findViewById(R.id.order_no)).getText().toString());
    }

    /** No user, a cancelled pick and an undecodable picture upload nothing. */
    @Test
    public void uploadErrorPaths() {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Without a logged-in user, the order screen shows the login tip.
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        login("13800000001");
        a.findViewById(R.id.tab_all).performClick();
        tap(row(a, 0), 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        gallery(a, pick, picture(200, 120), Activity.RESULT_CANCELED);
        // The cancelled pick starts no upload, so after settling the latest toast is still the
        // login tip.
        settle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Bytes that don't decode as a picture get the invalid-picture tip, and no upload follows.
        gallery(a, pick, "not a picture".getBytes(), Activity.RESULT_OK);
        waitFor(() -> "图片无效，请重新选择".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Paging by pulls on the all tab, and the empty picture for a user without orders. */
    @Test
    public void pagingAndEmptyList() {
        OrderActivity a = allTabWithTenOrders();
        list(a).setRefreshing();
        // The first page showed 10 of the 11 orders: ten p4 orders plus the seeded o1. The first
        // pull loads the last one.
        waitFor(() -> count(a) == 11);
        list(a).setRefreshing();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, count(a));
        // This user has no orders, so the list is hidden and the empty view shows.
        login("13800000003");
        OrderActivity b = Robolectric.buildActivity(OrderActivity.class).setup().get();
        b.findViewById(R.id.tab_all).performClick();
        waitFor(() -> b.findViewById(R.id.empty_lay).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(b).getVisibility());
    }

    /**
     * An upload from the wait tab that ends while its screen is stopped switches tabs on return; MainActivity's order
     * tab, left for the personal tab, no longer takes the broadcast.
     */
    @Test
    public void uploadEndingWhileStoppedAfterLeavingTheOrderTab() throws Exception {
        login("13800000001");
        submitOrder("p2", 5);
        RuntimeEnvironment.getApplication().getSharedPreferences("com.braretor.asst", 0).edit()
                .putBoolean(MainActivity.FIRST_IN_KEY, false).putBoolean(MainActivity.FLAG_SHOW_START_PAGE, false).commit();
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
        m.get().findViewById(R.id.order_lay).performClick();
        row(m.get(), 0);
        // Moves past LoginEvent's 200 ms throttle, so the switch to the personal tab registers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        m.get().findViewById(R.id.personal_lay).performClick();
        settle();
        // MainActivity is stopped with its state saved, as when another screen covers it.
        m.pause().saveInstanceState(new Bundle()).stop();
        ActivityController<OrderActivity> c = Robolectric.buildActivity(OrderActivity.class).setup();
        OrderActivity a = c.get();
        tap(row(a, 0), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), picture(200, 120));
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // OrderActivity stops before the upload finishes, so the reply arrives while it is
        // stopped.
        c.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> "发票上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The tab switch left pending during the stop happens on return.
        c.start().resume();
        waitFor(() -> a.getFragmentManager().findFragmentByTag("orderTab1") != null && rows(a).size() == 2);
    }

    /** Deleting an order's only invoice on the all tab gives back the upload title, however often the row is bound. */
    @Test
    public void lastInvoiceDeletedShowsTheUploadTitle() {
        login("13800000001");
        // The new order gets exactly one invoice, so deleting it leaves the order with only the
        // upload tile.
        uploadInvoice(submitOrder("p2", 5));
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        a.findViewById(R.id.tab_all).performClick();
        tap(row(a, 0), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> tiles(rows(a).get(0)).getChildCount() == 1);
        ListView l = list(a).getRefreshableView();
        // Binds position 1 twice with no recycled view, and each pass must show the upload title.
        for (int i = 0; i < 2; i++) {
            View row = l.getAdapter().getView(1, null, l);
            assertEquals("请上传发票（最多5张）", ((TextView) row.findViewById(R.id.invoice_title)).getText().toString());
        }
    }

    /** The invoiced tab keeps its own filter after a promotion's order tab opens: its last invoice deleted, the row goes. */
    @Test
    public void invoicedTabKeepsItsFilter() {
        login("13800000001");
        uploadInvoice(submitOrder("p2", 5));
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        a.findViewById(R.id.tab_upload).performClick();
        waitFor(() -> count(a) == 2);
        SaleActivity s = Robolectric.buildActivity(SaleActivity.class, new Intent(a, SaleActivity.class)
                .putExtra("promotionId", "p2").putExtra("promotionName", "")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        s.findViewById(R.id.btn_order).performClick();
        // The promotion's order tab lists only the one p2 order.
        waitFor(() -> count(s) == 1);
        tap(rows(a).get(0), 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delete).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The invoiced tab drops the p2 order once its last invoice is gone, which shows it still
        // filters by invoice.
        waitFor(() -> count(a) == 1);
    }

    /** A next-page pull that fails ends the refresh, and the next pull asks for that page again. */
    @Test
    public void failedPullAsksForTheSamePageAgain() {
        OrderActivity a = allTabWithTenOrders();
        // start returns the server; stopping it makes the next pull fail, and finally starts it
        // again for the rest of the test.
        BackendServer.start().stop();
        try {
            list(a).setRefreshing();
            // Once the failed pull ends, the list header shows its pull label again.
            waitFor(() -> texts(list(a)).contains("下拉加载更多"));
        } finally {
            BackendServer.start();
        }
        for (int i = 0; i < 10; i++) submitOrder("p4", 1);
        list(a).setRefreshing();
        waitFor(() -> count(a) == 11);
    }

    // ---- helpers

    /** The all tab of a user with ten orders, its first page shown. */
    static OrderActivity allTabWithTenOrders() {
        login("13800000001");
        for (int i = 0; i < 10; i++) submitOrder("p4", 1);
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        a.findViewById(R.id.tab_all).performClick();
        waitFor(() -> count(a) == 10);
        return a;
    }

    /**
     * Orders for the logged-in user with distributor s1 and a date three days ahead, returning the
     * id from the reply's data. failures are ignored, so a refused order ends in waitFor's
     * timeout.
     */
    static String submitOrder(String promotionId, int n) {
        PurchaseSubmitEntity e = new PurchaseSubmitEntity();
        e.setPromotionId(promotionId);
        e.setUserName(GlobalEnvironment.getEnv().getLoginUser().getMobile());
        e.setPurchaseNum(n);
        e.setExpectDate(LocalDate.now().plusDays(3).toString());
        e.setSellerOrgId("s1");
        final String[] id = {null};
        new OrderService(RuntimeEnvironment.getApplication()).submitOrder(e, new Listener() {
            public void onSucceed(int what, Response<ReturnData> r) {
                id[0] = r.get().getData();
            }
        });
        waitFor(() -> id[0] != null);
        return id[0];
    }

    static void uploadInvoice(String orderId) {
        final boolean[] done = {false};
        // Sends a 200 by 120 JPEG as Base64 with flags 0, the default encoding; the wait ends only
        // on a reply that is ok.
        new OrderService(RuntimeEnvironment.getApplication()).uploadInvoice("13800000001", orderId,
                android.util.Base64.encodeToString(picture(200, 120), 0), new Listener() {
            public void onSucceed(int what, Response<ReturnData> r) {
                done[0] = r.get().isOk();
            }
        });
        waitFor(() -> done[0]);
    }

    /** The gallery app hands back a content Uri whose bytes the resolver serves. */
    static void gallery(Activity a, Intent pick, byte[] bytes, int resultCode) {
        // System.nanoTime makes each Uri unique, so an earlier registration for another Uri never
        // answers this pick.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        shadowOf(a).receiveResult(pick, resultCode, new Intent().setData(uri));
    }

    static byte[] picture(int w, int h) {
        // A solid-colour JPEG at quality 90. It decodes, unlike the plain text bytes
        // uploadErrorPaths sends.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static PullToRefreshListView list(Activity a) {
        return (PullToRefreshListView) a.findViewById(R.id.order_list);
    }

    /** The orders in the list (its header row left out). */
    static int count(Activity a) {
        // The adapter's count minus the header row; 0 while no adapter is set.
        return list(a).getRefreshableView().getAdapter() == null ? 0 : list(a).getRefreshableView().getAdapter().getCount() - 1;
    }

    /** The shown order rows (the list's header row left out). */
    static List<View> rows(Activity a) {
        List<View> out = new ArrayList<View>();
        if (list(a) == null) return out;
        // Only child views currently attached to the ListView are seen, and a child counts as an
        // order row only if it holds an order_no view.
        ListView l = list(a).getRefreshableView();
        for (int i = 0; i < l.getChildCount(); i++) {
            if (l.getChildAt(i).findViewById(R.id.order_no) != null) out.add(l.getChildAt(i));
        }
        return out;
    }

    static View row(final Activity a, final int i) {
        // Waits until row i is on screen, so callers can use it right after a tab switch or a
        // load.
        waitFor(() -> rows(a).size() > i);
        return rows(a).get(i);
    }

    static ViewGroup tiles(View row) {
        return (ViewGroup) row.findViewById(R.id.img_container);
    }

    static void tap(View row, int i) {
        // The click goes to the tile's photo_data view, which opens the chooser on the upload tile
        // and the preview on an invoice tile.
        tiles(row).getChildAt(i).findViewById(R.id.photo_data).performClick();
    }

    static void click(View root, String text) {
        // Clicks every TextView in the tree whose text matches, not just the first one; Buttons
        // count, since they extend TextView.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    /**
     * Failures do nothing here, so a request that fails leaves the caller's waitFor to time out.
     */
    abstract static class Listener implements HttpListener<ReturnData> {
        public void onFailed(int what, String url, Object tag, CharSequence message, int responseCode, long networkMillis) {
        }
    }
}
