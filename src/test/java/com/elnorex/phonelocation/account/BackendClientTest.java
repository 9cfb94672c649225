/*
 * Tests the app's server calls through the screens that make them: track sharing in Settings, the
 * home map's city-free check, a rejected token and an unreachable server. Each test sets up
 * backend or the saved cache, builds the screens, and compares their text or toasts with what
 * backend holds afterwards. ShenzhenGeocoder is a Robolectric shadow that only
 * homeMapStoresCityFree turns on through @Config. The helpers next, toastAfter and fillRegister
 * come from AccountJobsTest.
 */
package com.elnorex.phonelocation.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.AppTest;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import static com.elnorex.phonelocation.account.AccountJobsTest.next;
import static com.elnorex.phonelocation.account.AccountJobsTest.toastAfter;
import static com.elnorex.phonelocation.account.AccountJobsTest.fillRegister;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend client through the screens that use it, and its error paths. */
public class BackendClientTest extends AppTest {
    private static final String PHONE = "13800138000";

    private static String track(Activity settings) {
        return ((TextView) settings.findViewById(R.id.tvTrackState)).getText().toString();
    }

    // Settings shows the server's sharing state; turning on is sent at once, turning off after the confirm dialog;
    // leaving while either call waits is safe.
    @Test
    public void trackSharing() throws InterruptedException {
        loginAs(PHONE, "abc123");
        // Sharing starts off on the server, so the first state the screen shows must be 轨迹关闭.
        backend.user(PHONE).shareLocation = false;
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        Activity settings = c.get();
        waitFor(() -> "轨迹关闭".equals(track(settings)));
        View toggle = settings.findViewById(R.id.ivTrackSwitch);
        // Turning sharing on needs no dialog; one click changes both the label and the server's
        // state.
        toggle.performClick();
        waitFor(() -> "轨迹开启".equals(track(settings)));
        assertTrue(backend.user(PHONE).shareLocation);
        toggle.performClick();
        // Turning it off first asks for confirmation, and only the positive button sends the
        // change.
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertTrue(text(confirm, R.id.tv_content).startsWith("是否关闭轨迹数据？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "轨迹关闭".equals(track(settings)));
        assertFalse(backend.user(PHONE).shareLocation);
        // Between holdBackend and release the screen is paused, stopped and destroyed, so the
        // turn-on request sent by the click can only come back to a destroyed screen.
        CountDownLatch hold = holdBackend();
        toggle.performClick();
        c.pause().stop().destroy();
        release(hold);
        hold = holdBackend();
        // A second screen destroyed right after setup covers a request made while the screen
        // opens.
        Robolectric.buildActivity(SettingActivity.class).setup().pause().stop().destroy();
        release(hold);
        // Neither late answer may crash the app.
        assertEquals(Collections.emptyList(), crashes);
        // The held turn-on still reached the server even though its screen was gone.
        assertTrue(backend.user(PHONE).shareLocation);
    }

    /** Android's geocoder on a device: every fix lies in Shenzhen. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address address = new Address(Locale.CHINA);
            // Only province and city are set; joined they read 广东省深圳市, the name the test marks
            // free.
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    // The home map's first fix asks the backend whether its province+city is free and stores the answer.
    @Test
    @Config(shadows = ShenzhenGeocoder.class)
    public void homeMapStoresCityFree() {
        loginAs(PHONE, "abc123");
        backend.addFreeCity("广东省深圳市");
        // Preset to false, so the wait below passes only once the map has stored a true answer.
        SharePreferenceUtils.put("cityFree", false);
        Application app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, so the map can read the fix without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A GPS fix stamped with the current time, served as the last known location of an enabled
        // GPS provider.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("中国移动");
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Robolectric.buildActivity(MainActivity.class).setup();
        // The default false also covers the case where the key was never written.
        waitFor(() -> (Boolean) SharePreferenceUtils.get("cityFree", false));
    }

    // A stale token (code 900): Settings shows the server's message, the main screen asks to log in again.
    @Test
    public void staleToken() {
        backend.addUser(PHONE, "abc123");
        CacheUtils.setUserNamePassword(PHONE, "abc123");
        // Cached login data holds the token "stale", which backend never issued, so calls that
        // need a login get code 900.
        CacheUtils.setLoginData(JsonUtils.fromJson("{\"userName\":\"" + PHONE + "\",\"token\":\"stale\"}", LoginVO.class));
        Robolectric.buildActivity(SettingActivity.class).setup();
        // Settings shows the server's message as it came back.
        assertEquals("登录失效，请重新登录", latestToast());
        ShadowToast.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen's own message appears only after 2000 ms of the clock have been
        // advanced.
        advance(2000);
        assertEquals("登录失效，请退出重新登录！", latestToast());
    }

    // No answer (backend down): Settings, register and the splash each take their failure path.
    @Test
    public void noAnswer() {
        // With the server stopped, every later request fails to connect.
        backend.stop();
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals("请求失败，请重试", latestToast());
        Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits for the register screen's loading dialog to close after its failed opening
        // request.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        fillRegister(register);
        assertEquals("网络请求失败", toastAfter(register.findViewById(R.id.register)));
        CacheUtils.setUserNamePassword(PHONE, "abc123");
        SharePreferenceUtils.put("is_read_protocol", true);
        // With saved credentials but no answer, the splash opens LoginActivity instead of
        // MainActivity.
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }
}
