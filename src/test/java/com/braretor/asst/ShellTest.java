/*
 * Exercises the app's top-level shell: MainActivity started from the manifest's launcher intent,
 * its guide and start page, bottom tabs, back-to-exit, update offer, network tips and page log.
 * launch first writes the first-run flag into the preferences named after the package, which
 * decides whether the guide appears. Click and dialog helpers search view trees by text and
 * Robolectric's list of shown dialogs. Tests that raise the server's app version to 2 to trigger
 * the update offer rely on restoreVersion setting it back to 1 afterwards. Exit is observed by
 * installing a SecurityManager that turns System.exit into an exception.
 */
package com.braretor.asst;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.braretor.asst.common.fragment.BaseTopFragment;
import com.braretor.asst.home.fragment.HomeFragment;
import com.braretor.asst.order.fragment.OrderFragment;
import com.braretor.asst.product.fragment.ProductFragment;
import com.braretor.framework.base.GlobalEnvironment;
import com.braretor.framework.ui.CustomDialog;
import com.braretor.framework.util.FileManager;
import com.braretor.framework.util.UpDataTools;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipFile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shell: launch with the guide and the start page, bottom tabs, back twice to exit, the update offer, network tips, the page log. */
public class ShellTest extends AppTestBase {

    @After
    public void restoreVersion() {
        // Version 1 is the one sameVersionShowsNothingAndLaterClosesTheOffer treats as matching
        // the app, so no offer appears.
        BackendServer.setAppVersionNo(1);
    }

    /** MainActivity from the manifest's launcher intent; firstIn false marks a later run. */
    static ActivityController<MainActivity> launch(boolean firstIn) {
        Application app = RuntimeEnvironment.getApplication();
        // Confirms the application object is the manifest's GlobalEnvironment and not a default
        // application.
        assertTrue(app instanceof GlobalEnvironment);
        // commit writes synchronously, so the flag is stored before the activity is built and
        // reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(MainActivity.FIRST_IN_KEY, firstIn).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserts that the manifest's launcher entry resolves to MainActivity itself.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    static boolean shown(MainActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the first CustomDialog ever shown, whether or not it is still open, or null if there
     * is none.
     */
    static CustomDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CustomDialog) return (CustomDialog) d;
        return null;
    }

    /**
     * Searches depth-first. A match returns performClick's result, which is false when the view
     * has no click listener, so the search then continues to later views.
     */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * getShownDialogs also lists dialogs that have since been dismissed, so each one's isShowing
     * is checked.
     */
    static boolean noDialogShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
        return true;
    }

    @Test
    public void launchShowsGuideOnFirstRunThenStartPageGivesWayToMain() {
        ActivityController<MainActivity> c = launch(true);
        final MainActivity a = c.get();
        assertTrue(shown(a, R.id.start_page));
        waitFor(() -> shown(a, R.id.home_guid));
        // While the guide shows, neither the start page nor the main layout is visible.
        assertFalse(shown(a, R.id.start_page) || shown(a, R.id.main));
        ViewPager guide = (ViewPager) a.findViewById(R.id.home_guid);
        // The guide has 3 pages.
        assertEquals(3, guide.getAdapter().getCount());
        guide.setCurrentItem(2);
        idle();
        View stepIn = null;
        // Only pages the ViewPager has built are checked, and at most one of them may show
        // step_in.
        for (int i = 0; i < guide.getChildCount(); i++) {
            View s = guide.getChildAt(i).findViewById(R.id.step_in);
            if (s.getVisibility() == View.VISIBLE) { assertNull("step_in on one page only", stepIn); stepIn = s; }
        }
        stepIn.performClick();
        idle();
        assertTrue(shown(a, R.id.main));
        assertFalse(shown(a, R.id.home_guid));
        assertEquals("home", a.currentTab);
        // rgb(0, 121, 201) is the highlight colour of the selected bottom tab.
        assertEquals(Color.rgb(0, 121, 201), a.home_txt.getCurrentTextColor());
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_fragment) instanceof HomeFragment);
        // The first activity is destroyed before the second launch.
        c.pause().stop().destroy();

        // A later run: the start page stays until HomeFragment's first load has ended, no guide.
        final MainActivity b = launch(false).get();
        assertTrue(shown(b, R.id.start_page));
        waitFor(() -> shown(b, R.id.main));
        assertFalse(shown(b, R.id.start_page) || shown(b, R.id.home_guid));
        assertTrue(texts(b.findViewById(R.id.content_fragment)).contains("阿莫西林春季订货会"));
    }

    @Test
    public void bottomTabsSwitchAndOrderAsksForLoginFirst() {
        final MainActivity a = launch(false).get();
        waitFor(() -> shown(a, R.id.main));
        a.product_lay.performClick();
        idle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_fragment) instanceof ProductFragment);
        assertEquals(Color.rgb(0, 121, 201), a.product_txt.getCurrentTextColor());
        // The clock moves 300 ms ahead between the two tab clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        a.order_lay.performClick();
        idle();
        // Without a login, the order tab opens a login popup and the current tab stays product.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("product", a.currentTab);
        View login = popup.getContentView();
        ((TextView) login.findViewById(R.id.username)).setText("13800000001");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_submit).performClick();
        waitFor(() -> a.getFragmentManager().findFragmentById(R.id.content_fragment) instanceof OrderFragment);
        assertFalse(popup.isShowing());
        assertEquals("order", a.currentTab);
        // the order tab's back arrow pops back to the product tab, and the highlight with it
        // (Robolectric's onBackPressed only finishes, so the pop is done as a device's would)
        a.getFragmentManager().popBackStack();
        idle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_fragment) instanceof ProductFragment);
        assertEquals("product", a.currentTab);
    }

    /** Makes System.exit throw instead of ending the JVM (Java 17 still allows this at run time). */
    static class NoExit extends SecurityManager {
        public void checkPermission(Permission p) { }
        public void checkPermission(Permission p, Object context) { }
        public void checkExit(int status) { throw new SecurityException("exit " + status); }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity a = launch(false).get();
        // Only a key-down event is sent, and each dispatch counts as one press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only shows a toast.
        assertTrue(a.dispatchKeyEvent(back));
        assertEquals(a.getString(R.string.click_logout), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // exit() reads the real clock
        a.dispatchKeyEvent(back);
        // A press more than 2 s after the first counts as a new first press.
        assertEquals("a press after 2 s only warns again", 2, ShadowToast.shownToastCount());
        System.setSecurityManager(new NoExit()); // allowed by surefire's -Djava.security.manager=allow
        try {
            // A second press within 2 s calls System.exit(0), which NoExit turns into a
            // SecurityException carrying the status.
            a.dispatchKeyEvent(back);
            fail("the second press within 2 s did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally leaves later tests with normal exit behaviour even
            // if the assertion fails.
            System.setSecurityManager(null);
        }
        // The exiting press adds no toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void updateNowDownloadsApkAndOpensInstaller() throws Exception {
        // A server version above the app's is what makes the update offer appear.
        BackendServer.setAppVersionNo(2);
        MainActivity a = launch(false).get();
        waitFor(() -> updateDialog() != null);
        CustomDialog d = updateDialog();
        // The first text in the dialog names the offered version.
        assertTrue(texts(d.getWindow().getDecorView()).get(0).contains("店员助手（V1.1）"));
        // The device's storage keeps the versions folder that FileManager made when first loaded;
        // Robolectric gives each test fresh storage, so it is made again here.
        new File(FileManager.getVersionsRoot()).mkdirs();
        click(d.getWindow().getDecorView(), a.getString(R.string.version_update_immediate));
        assertFalse(d.isShowing());
        assertEquals(a.getString(R.string.version_begin_download), ShadowToast.getTextOfLatestToast());
        final MainActivity fa = a;
        // Downloading happens asynchronously, and the installer intent is the sign that it has
        // finished.
        waitFor(() -> shadowOf(fa).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // This is the standard MIME type of an Android package.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(FileManager.getVersionsRoot(), "店员助手_V1.1.apk"), apk);
        // Opening the file as a zip with this entry shows the download was written as a complete
        // archive.
        try (ZipFile z = new ZipFile(apk)) {
            assertNotNull(z.getEntry("assets/version.txt"));
        }
    }

    @Test
    public void sameVersionShowsNothingAndLaterClosesTheOffer() {
        final MainActivity a = launch(false).get();
        // Waiting for the main layout with no dialog open gives the launch-time update check time
        // to answer.
        waitFor(() -> shown(a, R.id.main) && noDialogShowing());
        assertNull("same version offers no update", updateDialog());
        BackendServer.setAppVersionNo(2);
        // Runs the update check again by hand after raising the server version.
        new UpDataTools().UpDataToolsType(a);
        waitFor(() -> updateDialog() != null);
        CustomDialog d = updateDialog();
        click(d.getWindow().getDecorView(), a.getString(R.string.version_update_wait));
        settle();
        assertFalse(d.isShowing());
        // Choosing later starts no installer.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void networkChangeToastsOncePerType() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Parallel arrays of network type, expected tip and expected total toast count; -1 means
        // no active network. The repeated Wi-Fi step keeps the count at 1, so an unchanged type
        // shows no new toast.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        int[] tips = {R.string.wifi_network, R.string.wifi_network, R.string.mobile_network, R.string.disable_network};
        int[] counts = {1, 1, 2, 3};
        for (int i = 0; i < types.length; i++) {
            shadowOf(cm).setActiveNetworkInfo(types[i] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            assertEquals(app.getString(tips[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(counts[i], ShadowToast.shownToastCount());
        }
    }

    @Test
    public void screenPostsItsPageLog() {
        // The new log is appended after any earlier ones, so it is read at the old size.
        final int before = BackendServer.UPLOADED_LOGS.size();
        launch(false);
        waitFor(() -> BackendServer.UPLOADED_LOGS.size() > before);
        Map<String, String> log = BackendServer.UPLOADED_LOGS.get(before);
        assertEquals(MainActivity.class.getName(), log.get("pageUrl"));
        assertEquals("YOUR_LOG_COLLECTOR_KEY", log.get("logAppId"));
        assertTrue(log.get("userAgent").contains("Model:"));
    }

    /** The plain top-bar fragment, added to a container, gives the framework a view of its own. */
    @Test
    public void topFragmentAddsToItsContainer() {
        // A plain Activity shows the fragment working outside MainActivity; its layout supplies
        // the back view, which stays hidden.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        a.getFragmentManager().beginTransaction().add(android.R.id.content, new BaseTopFragment()).commit();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.back).getVisibility());
    }
}
