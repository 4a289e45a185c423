/*
 * Robolectric tests cover the product tab's paged list and ProductDetailActivity, including its
 * HTML templates, against BackendServer. data() reaches the server's in-memory JSON by reflection
 * so that tests can change the page size or field values, and restoreSeed() resets it after each
 * test. launch() builds MainActivity with the guide marked as seen, and productTab() opens the tab
 * and returns its inner ListView. started() picks the intent for a class out of the started queue,
 * and detail() builds the detail screen once its name is bound. pixel() samples a loaded image so
 * that tests can tell which server picture a view shows.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.braretor.asst.common.model.BasPromotionCommodity;
import com.braretor.asst.product.activity.ProductDetailActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The product tab's paged list and the product detail with its asset templates. */
public class ProductTest extends AppTestBase {

    @After
    public void restoreSeed() {
        // Each test may have edited data(), so the seed is restored before the next test.
        BackendServer.reset();
    }

    /** The backend's in-memory data, to shape the cases the seed lacks (page size, odd field values). */
    static JsonObject data() throws Exception {
        // D is a private static field, so get(null) reads it. The returned object is the live one,
        // and edits change what the server answers.
        Field f = BackendServer.class.getDeclaredField("D");
        f.setAccessible(true);
        return (JsonObject) f.get(null);
    }

    /** Starts the main screen (guide already seen) and opens the product tab; returns its list. */
    static ListView productTab(final MainActivity main) {
        // Only the guide flag is set in launch(), so the start page still shows at first and is
        // waited out before the click.
        waitFor(() -> main.findViewById(R.id.start_page).getVisibility() != View.VISIBLE);
        main.findViewById(R.id.product_lay).performClick();
        // product_list appears once the tab's fragment view has been created.
        waitFor(() -> main.findViewById(R.id.product_list) != null);
        return ((PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
    }

    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean(MainActivity.FIRST_IN_KEY, false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent started(Class<?> cls) {
        Intent i;
        // Consumes started intents in order until one targets cls; the ones before it are dropped.
        // If none matches, it fails with AssertionError.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        throw new AssertionError("not started: " + cls.getSimpleName());
    }

    static ProductDetailActivity detail(Intent intent) {
        final ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) a.findViewById(R.id.med_name)).length() > 0);
        return a;
    }

    static String html(Activity a, int id) {
        // The templates are loaded as data rather than a URL, and the shadow keeps the last data
        // passed.
        return shadowOf((WebView) a.findViewById(id)).getLastLoadData().data;
    }

    static int pixel(View v) {
        ImageView img = (ImageView) v;
        // Returns 0 while the view holds no bitmap, so a wait for a colour keeps polling until
        // that image has been set.
        return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap().getPixel(2, 2) : 0;
    }

    @Test
    public void listThenDetail() {
        MainActivity main = launch();
        final ListView list = productTab(main);
        // header row + the 4 seeded medicines, each row showing its own image from the server
        waitFor(() -> list.getCount() == 5 && list.getChildCount() > 1 && pixel(list.getChildAt(1).findViewById(R.id.img)) == 0xFF4A90D9);
        // Position 1 is the first medicine, m1.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = started(ProductDetailActivity.class);
        assertEquals("m1", intent.getStringExtra("medId"));
        assertEquals("阿莫西林胶囊", intent.getStringExtra("medName"));

        ProductDetailActivity a = detail(intent);
        assertEquals("阿莫西林胶囊", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
        final ViewPager pager = (ViewPager) a.findViewById(R.id.page);
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> pager.getChildCount() > 0 && pixel(pager.getChildAt(0)) == 0xFF4A90D9);
        assertEquals("阿莫西林胶囊", ((TextView) a.findViewById(R.id.common_name)).getText().toString());
        assertEquals("0.25g*24粒，0.5g*12粒", ((TextView) a.findViewById(R.id.spec)).getText().toString());
        assertEquals("华北制药股份有限公司", ((TextView) a.findViewById(R.id.manufacturer)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.sale_list_lay).getVisibility());
        ListView sales = (ListView) a.findViewById(R.id.sale_list);
        assertEquals(2, sales.getCount());
        sales.getAdapter().getView(1, null, sales).performClick();
        Intent sale = started(com.braretor.asst.home.activity.SaleActivity.class);
        assertEquals("p4", sale.getStringExtra("promotionId"));

        assertTrue(html(a, R.id.detail_info1).contains("<div class=\"v\">敏感菌所致的呼吸道、泌尿道感染。</div>"));
        assertTrue(html(a, R.id.detail_info2).contains("<div class=\"v\">Amoxicillin Capsules</div>"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_info1).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.detail_info2).getVisibility());
        // btn_2 switches the visible section from detail_info1 to detail_info2.
        a.findViewById(R.id.btn_2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.detail_info1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.detail_info2).getVisibility());
    }

    @Test
    public void pagingAppendsAndEndsWithTip() throws Exception {
        // With pageSize 3, the first page gives header plus 3 rows (4), the second adds m4 (5),
        // and the third finds nothing, so the tip shows and the count stays at 5.
        data().addProperty("pageSize", 3);
        MainActivity main = launch();
        final ListView list = productTab(main);
        waitFor(() -> list.getCount() == 4);
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.product_list);
        pull.setRefreshing();
        // page 2 is appended after the first 3 rows
        waitFor(() -> list.getCount() == 5);
        // Position 4 is the fourth medicine, m4.
        list.performItemClick(null, 4, 4);
        assertEquals("m4", started(ProductDetailActivity.class).getStringExtra("medId"));
        pull.setRefreshing();
        waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, list.getCount());
    }

    @Test
    public void templatesEscapeAndHideBlankFields() throws Exception {
        // Index 3 is m4; the attention text carries HTML metacharacters, and brand is removed.
        JsonObject m4 = data().getAsJsonArray("medicines").get(3).getAsJsonObject();
        m4.addProperty("attention", "<b>慎用</b> & 遵医嘱");
        m4.remove("brand");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        intent.putExtra("medId", "m4");
        intent.putExtra("medName", "维生素C片");
        ProductDetailActivity a = detail(intent);
        // m4 is in no promotion: the block stays hidden
        assertEquals(View.GONE, a.findViewById(R.id.sale_list_lay).getVisibility());
        String d = html(a, R.id.detail_info1), s = html(a, R.id.detail_info2);
        assertTrue(d.contains("&lt;b&gt;慎用&lt;/b&gt; &amp; 遵医嘱"));
        assertFalse(d.contains("<b>") || d.contains("{{") || s.contains("{{"));
        // blank englishName and missing brand: row hidden, value empty; filled rows shown
        assertTrue(s.contains("display:none\"><div class=\"k\">英文名称</div><div class=\"v\"></div>"));
        assertTrue(s.contains("display:none\"><div class=\"k\">品牌</div><div class=\"v\"></div>"));
        assertTrue(s.contains("display:\"><div class=\"k\">通用名称</div><div class=\"v\">维生素C片</div>"));
    }

    @Test
    public void recycledRowKeepsTheImageOfItsNewItem() throws Exception {
        // Registers a colour for img/m9.png so that a download for it can complete.
        data().getAsJsonObject("images").addProperty("img/m9.png", "#123456");
        final ListView list = productTab(launch());
        waitFor(() -> list.getChildCount() > 2 && pixel(list.getChildAt(2).findViewById(R.id.img)) == 0xFF50B5A9);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ((BasPromotionCommodity) adapter.getItem(0)).getImage().setImageUrl("/img/m9.png");
        // the row starts downloading m9, then is reused for m2, whose image is cached
        View row = adapter.getView(0, null, list);
        adapter.getView(1, row, list);
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Counted after the getView calls, so the wait covers the m9 download; the row must still
        // show m2's colour once it ends.
        final long tasks = pool.getTaskCount();
        waitFor(() -> pool.getCompletedTaskCount() >= tasks);
        idle();
        assertEquals(0xFF50B5A9, pixel(row.findViewById(R.id.img)));
    }

    static String header(ListView list) {
        return ((TextView) list.getAdapter().getView(0, null, list)).getText().toString();
    }

    /** A pull the server answers with an error ends, and the next pull asks for the same page; coming back to the tab starts at page 1. */
    @Test
    public void failedPullRetriesItsPageAndReturnStartsOver() throws Exception {
        data().addProperty("pageSize", 3);
        final MainActivity main = launch();
        final ListView list = productTab(main);
        waitFor(() -> list.getCount() == 4);
        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.product_list);
        // Replacing the medicines array with a string makes the server's answer fail; the toast
        // shows and the header returns to its idle text.
        JsonElement medicines = data().remove("medicines");
        data().addProperty("medicines", "");
        ShadowToast.reset();
        pull.setRefreshing();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下拉加载更多", header(list));
        // With the data restored, the next pull asks for page 2 again and reaches 5 rows.
        data().add("medicines", medicines);
        pull.setRefreshing();
        waitFor(() -> list.getCount() == 5);

        main.findViewById(R.id.home_lay).performClick();
        idle();
        // back to the product tab, as the top bar's back arrow does on a device
        main.getFragmentManager().popBackStack();
        // After returning to the product tab, the list is rebuilt from page 1: header plus 3 rows.
        waitFor(() -> main.findViewById(R.id.product_list) != null);
        final ListView again = ((PullToRefreshListView) main.findViewById(R.id.product_list)).getRefreshableView();
        waitFor(() -> again.getCount() == 4);
    }
}
