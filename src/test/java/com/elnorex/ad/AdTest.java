/*
 * Robolectric tests for AdActionHandler's ad filtering and click handling, run against a shadowed
 * package manager in which one package, com.ad.installed, is installed with a launcher activity.
 * Each click test builds an AdItem from lenient JSON through Gson and passes it to handleAdClick
 * from a real Activity. It then inspects the next started activity, dialogs, download requests or
 * toasts.
 */
package com.elnorex.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.elnorex.ad.bean.AdItem;
import com.elnorex.ad.handler.AdActionHandler;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        // setup drives the activity to resumed, so it can start activities and show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.ad.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName("com.ad.installed", "com.ad.installed.Main");
        // Registering Main with a MAIN/LAUNCHER filter gives the installed package a launchable
        // activity, which installedAppIsLaunched expects.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @After
    public void clearAds() {
        // adList is static, so without this reset one test's ads would carry into the next.
        AdActionHandler.adList = new ArrayList<>();
    }

    private static AdItem ad(String json) {
        return new Gson().fromJson(json, AdItem.class);
    }

    private Intent click(String json) {
        AdActionHandler.handleAdClick(activity, ad(json), "c");
        // Takes the intent the click started, or null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    // Rule: only uninstalled ads are offered, all when total covers them, else total distinct ones in order.
    @Test
    public void filterUninstalledAds() {
        AdItem installed = ad("{ad_packagename:'com.ad.installed'}");
        AdItem a = ad("{ad_packagename:'com.ad.a'}"), b = ad("{ad_packagename:'com.ad.b'}"), c = ad("{}");
        AdActionHandler.adList = new ArrayList<>(Arrays.asList(a, installed, b, c));
        assertEquals(Arrays.asList(a, b, c), AdActionHandler.filterUninstalledAds(app, 3, "s"));
        // The installed ad is dropped and an ad with no package is kept; a total of 3 or more than
        // the three candidates returns all of them in list order.
        assertEquals(Arrays.asList(a, b, c), AdActionHandler.filterUninstalledAds(app, 9, "s"));
        // The two-ad case is repeated so that differing picks are each checked to be distinct and
        // in list order.
        for (int i = 0; i < 20; i++) {
            List<AdItem> two = AdActionHandler.filterUninstalledAds(app, 2, "s");
            assertEquals(2, new HashSet<>(two).size());
            List<AdItem> order = new ArrayList<>(Arrays.asList(a, b, c));
            // Filtering the full ordered list by the picks gives their expected order, e.g. picks
            // c and a must come back as a, c.
            order.retainAll(two);
            assertEquals(order, two);
        }
        assertEquals(0, AdActionHandler.filterUninstalledAds(app, 0, "s").size());
    }

    // Job: an installed app's ad launches that app.
    @Test
    public void installedAppIsLaunched() {
        // An installed package is launched instead of its APK being downloaded.
        Intent next = click("{ad_type:1,ad_packagename:'com.ad.installed',ad_apkurl:'http://x/a.apk'}");
        assertEquals("com.ad.installed.Main", next.getComponent().getClassName());
    }

    // Job: an uninstalled app's ad asks first, then enqueues the APK download.
    @Test
    public void confirmedDownloadIsEnqueued() {
        click("{ad_type:1,ad_name:'地图',ad_packagename:'com.ad.map',ad_apkurl:'http://127.0.0.1/map.apk',ad_isConfirm:true}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定下载：地图?", shadowOf(dialog).getTitle().toString());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any main-thread work the positive button posted before the download count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://127.0.0.1/map.apk"), shadowOf(request).getUri());
        assertEquals("地图", shadowOf(request).getTitle().toString());
        assertTrue(shadowOf(request).getDestination().toString().endsWith("com.ad.map.apk"));
    }

    // Job: shop links open the shop app, else the page; other links open the page.
    @Test
    public void shopLinksAndPages() {
        assertEquals("taobao://item.taobao.com/item.htm?id=7",
                click("{ad_type:2,ad_apkurl:'https://item.taobao.com/item.htm?id=7'}").getDataString());
        // The JD item number 1234 from the path ends up as a skuId inside percent-encoded JSON in
        // the intent's data.
        assertTrue(click("{ad_type:2,ad_apkurl:'https://item.jd.com/1234.html'}").getDataString()
                .contains("%22skuId%22:%221234%22"));
        assertEquals("https://example.com/p", click("{ad_type:0,ad_apkurl:'https://example.com/p'}").getDataString());
        // From here startActivity fails for intents nothing resolves, so the fallback paths become
        // visible.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Web";
        Uri page = Uri.parse("http://item.taobao.com/i.htm");
        // Only a browser resolves the plain http page, not the shop scheme, so the click falls
        // back to opening the page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        assertEquals(page, click("{ad_type:2,ad_apkurl:'http://item.taobao.com/i.htm'}").getData());
        // ad_type 5 ends in the 异常 toast.
        click("{ad_type:5,ad_apkurl:'https://example.com/none'}");
        assertEquals("异常", ShadowToast.getTextOfLatestToast());
    }
}
