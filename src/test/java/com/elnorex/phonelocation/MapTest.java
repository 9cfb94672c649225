/*
 * Robolectric tests for the map screens: the home map fed by simulated GPS fixes, the region
 * lookup, a friend's last location and panorama, and the track history. A GeocoderServer is
 * started and set as proxy before each test and stopped after. The base class's backend holds
 * users, friendships and location history. Helpers seed the friend's history directly with point
 * or through the API with befriend. Results are read from the BaiduMap overlay list and map
 * status.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.service.PhoneLocationService;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.JsonObject;
import com.ixlatia.zhaorentong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import geocoder.GeocoderServer;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {
    /**
     * Password "pw" is used for both users, and the local api helper assumes it.
     */
    private static final String ME = "13912345678", FRIEND = "13812345678";
    private GeocoderServer geocoder;

    @Before
    public void startGeocoder() throws IOException {
        geocoder = GeocoderServer.start().useAsProxy();
    }

    @After
    public void stopGeocoder() {
        geocoder.stop();
    }

    // Home map: a device fix becomes the marker and camera target and is uploaded.
    @Test
    public void homeMapShowsDevicePositionAndUploadsIt() {
        loginAs(ME, "pw");
        // The fix is placed before home starts, so the first upload carries it along with the
        // carrier name that home(false) sets on the telephony shadow.
        fix(31.2304, 121.4737);
        Activity home = home(false).get();
        waitFor(() -> backend.user(ME).history.size() == 1);
        assertPoint(backend.user(ME).lastLocation, 31.2304, 121.4737);
        assertEquals("中国移动", backend.user(ME).lastLocation.netName);
        assertEquals(1, overlays(home).size());
        assertMarker(overlays(home).get(0), R.mipmap.ic_icon, 31.2304, 121.4737);
        assertEquals(31.2304, map(home).getMapStatus().target.latitude, 1e-9);
        // The camera follows the fix at zoom 18.
        assertEquals(18f, map(home).getMapStatus().zoom, 0);
    }

    // Leaving home before its first fix stops locating: a later fix is neither shown nor uploaded.
    @Test
    public void leavingHomeStopsLocating() throws InterruptedException {
        loginAs(ME, "pw");
        ActivityController<MainActivity> home = home(false);
        advance(1000);
        BaiduMap map = map(home.get());
        // Home is destroyed after 1000 ms and before any fix.
        home.pause().stop().destroy();
        fix(31.2304, 121.4737);
        advance(1000);
        // Advances on either side of a 500 ms real sleep let late main-thread and background work
        // run. Neither the kept map nor the backend may show the fix.
        Thread.sleep(500);
        advance(1000);
        assertTrue(map.getOverlays().isEmpty());
        assertTrue(backend.user(ME).history.isEmpty());
    }

    // Service: a stopped home screen is asked for fixes; upload at most once per three minutes; no asking once resumed.
    @Test
    public void serviceAsksStoppedHomeForFixesUploadingOncePerThreeMinutes() {
        loginAs(ME, "pw");
        fix(31.2304, 121.4737);
        // Here home binds the location service.
        ActivityController<MainActivity> home = home(true);
        waitFor(() -> backend.user(ME).history.size() == 1);
        fix(31.24, 121.48);
        home.pause().stop();
        // While home is stopped, the marker still moves to the second fix, 31.24, fed by the
        // service.
        waitFor(() -> position(home.get()) == 31.24);
        fix(31.25, 121.49);
        // save_time is set 180001 ms back, just past three minutes (180000 ms), so the next tick
        // may upload. That gives exactly two history entries, the second being 31.25.
        SharePreferenceUtils.put("save_time", System.currentTimeMillis() - 180001);
        advance(180000);
        waitFor(() -> backend.user(ME).history.size() >= 2);
        assertEquals(31.25, position(home.get()), 1e-9);
        assertPoint(backend.user(ME).history.get(1), 31.25, 121.49);
        assertEquals(2, backend.user(ME).history.size());
        home.start().resume();
        fix(31.26, 121.5);
        // After resuming, a new fix and 200000 ms change nothing: the marker stays at 31.25.
        advance(200000);
        assertEquals(31.25, position(home.get()), 1e-9);
    }

    // Region lookup: province, city, area, carrier and the map on the geocoded city.
    @Test
    public void regionLookupShowsRegionAndMovesMapToCity() {
        loginAs(ME, "pw");
        Activity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
        lookUp(a, "18520001234");
        waitFor(() -> !overlays(a).isEmpty());
        assertEquals("18520001234", text(a, R.id.tvPhone));
        assertEquals("广东 广州", text(a, R.id.tvAddressText));
        assertEquals("020", text(a, R.id.tvAreaText));
        assertEquals("中国联通", text(a, R.id.tvSIMTypeText));
        // The marker and camera sit on the geocoded city, 23.1291 / 113.2644.
        assertMarker(overlays(a).get(0), R.mipmap.ic_icon, 23.1291, 113.2644);
        assertEquals(113.2644, map(a).getMapStatus().target.longitude, 1e-9);
    }

    // Region lookup refuses an empty, malformed or own number and leaves the map empty.
    @Test
    public void regionLookupRefusesEmptyMalformedAndOwnNumber() {
        loginAs(ME, "pw");
        Activity a = Robolectric.buildActivity(AddressActivity.class).setup().get();
        // "12520001234" has 11 digits yet is refused as malformed, so the check covers more than
        // length. The own number is refused too.
        String[][] cases = {{"", "请输入手机号码"}, {"12520001234", "请输入正确的手机号码"}, {ME, "请勿定位本用户号码"}};
        for (String[] c : cases) {
            lookUp(a, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        advance(1000);
        // Even after time passes, no refusal draws anything on the map.
        assertTrue(overlays(a).isEmpty());
    }

    // Friend's last location: marker, time and address.
    @Test
    public void friendsLastLocationShowsMarkerTimeAndAddress() throws IOException {
        BackendServer.Location p = befriendAt(30.2741, 120.1551, 0);
        Activity a = friendScreen();
        waitFor(() -> !overlays(a).isEmpty());
        assertMarker(overlays(a).get(0), R.mipmap.ic_icon, 30.2741, 120.1551);
        // The expected label uses the same MM-dd HH:mm format in China locale as the screen.
        String time = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(p.locationTime);
        assertEquals("定位时间:" + time, text(a, R.id.tvLocationTime));
        // The address comes from the fixed text that point stores.
        assertEquals("文一西路", text(a, R.id.tvAddress));
    }

    // Panorama: opens on the friend's point.
    @Test
    public void panoramaOpensOnFriendsPoint() throws IOException {
        befriendAt(30.2741, 120.1551, 0);
        Activity a = friendScreen();
        waitFor(() -> !overlays(a).isEmpty());
        a.findViewById(R.id.btPanorama).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PanoramaActivity.class.getName(), next.getComponent().getClassName());
        PanoramaView view = Robolectric.buildActivity(PanoramaActivity.class, next).setup().get().findViewById(R.id.panorama);
        assertEquals(30.2741, view.getPanoramaLatitude(), 1e-9);
        assertEquals(120.1551, view.getPanoramaLongitude(), 1e-9);
    }

    // A friend with no location: told so, and no panorama opens.
    @Test
    public void friendWithoutLocationIsToldAndGetsNoPanorama() throws IOException {
        loginAs(ME, "pw");
        // The friend exists but has no location point.
        befriend();
        Activity a = friendScreen();
        assertEquals("该好友暂未使用定位", latestToast());
        // The reset makes the second check come from the panorama click alone.
        ShadowToast.reset();
        a.findViewById(R.id.btPanorama).performClick();
        assertEquals("该好友暂未使用定位", latestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(overlays(a).isEmpty());
    }

    // Track tab: polyline, start and end markers, centre and zoom from the start-to-end distance.
    @Test
    public void trackDrawsLineStartEndAndZoomFromDistance() throws IOException {
        befriendAt(39.9, 116.4, 0);
        // Three points today: start 39.9 / 116.4, middle 39.903 / 116.402, end 39.905 / 116.405.
        point(39.903, 116.402, 0);
        point(39.905, 116.405, 0);
        Activity a = friendScreen();
        waitFor(() -> !overlays(a).isEmpty());
        a.findViewById(R.id.btHistory).performClick();
        waitFor(() -> overlays(a).size() == 3);
        List<OverlayOptions> o = overlays(a);
        // Overlay 0 is the polyline through all three points, in order.
        assertEquals(3, ((PolylineOptions) o.get(0)).getPoints().size());
        assertEquals(39.903, ((PolylineOptions) o.get(0)).getPoints().get(1).latitude, 1e-9);
        assertMarker(o.get(1), R.mipmap.ic_start, 39.9, 116.4);
        assertMarker(o.get(2), R.mipmap.ic_end, 39.905, 116.405);
        // The centre is the start-to-end midpoint: (39.9 + 39.905) / 2 = 39.9025.
        assertEquals(39.9025, map(a).getMapStatus().target.latitude, 1e-9);
        assertEquals(15f, map(a).getMapStatus().zoom, 0);
    }

    // Track screen: empty day toast; each tab's day; zoom 20 for one point, 3 beyond 2000 km.
    @Test
    public void trackScreenDaysAndZoomLimits() throws IOException {
        // Day -1 holds one point. Day -2 holds two far-apart cities.
        befriendAt(39.9, 116.4, -1);
        point(23.1291, 113.2644, -2);
        point(45.8038, 126.535, -2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class).putExtra("phoneNumber", FRIEND);
        Activity a = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // The screen opens on today, which is empty.
        assertEquals("没有找到今天历史轨迹记录", latestToast());
        assertTrue(overlays(a).isEmpty());
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        // One point still yields three overlays; the end marker sits on it and the zoom is 20.
        waitFor(() -> overlays(a).size() == 3);
        assertMarker(overlays(a).get(2), R.mipmap.ic_end, 39.9, 116.4);
        assertEquals(20f, map(a).getMapStatus().zoom, 0);
        tabs.getTabAt(2).select();
        // The overlay count stays 3 across tabs, so the wait is for the start marker to move off
        // 39.9.
        waitFor(() -> ((MarkerOptions) overlays(a).get(1)).getPosition().latitude != 39.9);
        assertMarker(overlays(a).get(1), R.mipmap.ic_start, 23.1291, 113.2644);
        // The two day -2 points lie over 2000 km apart, which gives zoom 3.
        assertEquals(3f, map(a).getMapStatus().zoom, 0);
    }

    /**
     * Grants location, names the carrier, and, when service is true, registers the service's
     * onBind binder for its component. That way a bindService call from the app is answered by it.
     */
    private ActivityController<MainActivity> home(boolean service) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("中国移动");
        if (service) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PhoneLocationService.class),
                    Robolectric.setupService(PhoneLocationService.class).onBind(new Intent()));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Each call enables the GPS provider and hands the shadow a fix stamped with the current time.
     */
    private static void fix(double lat, double lng) {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    private static void lookUp(Activity a, String number) {
        ((EditText) a.findViewById(R.id.etPhone)).setText(number);
        a.findViewById(R.id.tvLocation).performClick();
    }

    private static Activity friendScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("extra_bean", FRIEND);
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    /**
     * Logs in, makes the friendship, then stores one point, which is returned so tests can format
     * its time.
     */
    private BackendServer.Location befriendAt(double lat, double lng, int day) throws IOException {
        loginAs(ME, "pw");
        befriend();
        return point(lat, lng, day);
    }

    private void befriend() throws IOException {
        backend.addUser(FRIEND, "pw");
        api(ME, "requestFriend", "otherUserName:'" + FRIEND + "'");
        // Takes the first request, which is the one just sent while it is the only request in the
        // backend.
        api(FRIEND, "processFriendRequest", "accept:true,requestId:" + backend.friendRequests().get(0).id);
    }

    private void api(String user, String method, String body) throws IOException {
        // Wraps body in braces with password "pw". A non-zero code fails the test with the whole
        // answer as the message.
        JsonObject answer = api(user, "pw", method, "{" + body + "}");
        assertEquals(answer.toString(), 0, answer.get("code").getAsInt());
    }

    private BackendServer.Location point(double lat, double lng, int day) {
        BackendServer.Location l = new BackendServer.Location();
        l.userName = FRIEND;
        l.latituide = lat;
        l.logituide = lng;
        l.address = "文一西路";
        Calendar time = Calendar.getInstance();
        // day is an offset in days from now: 0 is today, -1 yesterday.
        time.add(Calendar.DAY_OF_MONTH, day);
        l.locationTime = new Timestamp(time.getTimeInMillis());
        backend.user(FRIEND).history.add(l);
        // Each point both extends the history and becomes the last location.
        backend.user(FRIEND).lastLocation = l;
        return l;
    }

    private static BaiduMap map(Activity a) {
        return ((MapView) a.findViewById(R.id.bmapView)).getMap();
    }

    private static List<OverlayOptions> overlays(Activity a) {
        return map(a).getOverlays();
    }

    private static double position(Activity a) {
        // Reads the first overlay as a marker; it throws if the list is empty or overlay 0 is not
        // a MarkerOptions.
        return ((MarkerOptions) overlays(a).get(0)).getPosition().latitude;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertPoint(BackendServer.Location l, double lat, double lng) {
        assertEquals(lat, l.latituide, 1e-9);
        assertEquals(lng, l.logituide, 1e-9);
    }

    private static void assertMarker(OverlayOptions o, int icon, double lat, double lng) {
        MarkerOptions m = (MarkerOptions) o;
        // The icon is compared by resource id, and the position within 1e-9 degrees.
        assertEquals(icon, m.getIcon().getResourceId());
        assertEquals(lat, m.getPosition().latitude, 1e-9);
        assertEquals(lng, m.getPosition().longitude, 1e-9);
    }
}
