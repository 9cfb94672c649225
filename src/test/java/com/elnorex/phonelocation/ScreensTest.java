/*
 * Robolectric tests that build the app's screens through the full create-start-resume sequence and
 * check what they show and where a click leads. protocol builds ProtocolActivity with a "title"
 * extra, and assertPage checks the result of a plain reading page. The consent test builds the
 * same screen twice in one run, so the second build sees whatever the first confirm left behind.
 * The Settings test reads the saved account through CacheUtils after logging out.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * Builds ProtocolActivity with the title as the "title" extra, then runs setup(); with null
     * the extra key is still added, but with a null value.
     */
    private static Activity protocol(String title) {
        return Robolectric.buildActivity(ProtocolActivity.class, new Intent().putExtra("title", title)).setup().get();
    }

    /**
     * A plain reading page: the toolbar shows the title, the WebView's last loaded URL, read
     * through Robolectric's shadow, is the expected one, and the confirm button bt_ok is GONE.
     */
    private static void assertPage(Activity a, String title, String url) {
        assertEquals(title, ((TextView) a.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, a.findViewById(R.id.bt_ok).getVisibility());
    }

    // Agreement pages: the bundled page without a known title, the remote pages by title.
    @Test
    public void agreementPagesByTitle() {
        String bundled = "file:///android_asset/dw_user_agreement.html";
        // The exact query string both remote pages must carry after their page name.
        String query = "?n=手机定位&gs=某某网络科技有限公司&qq=10000";
        // A null title and an unknown title such as 其他 both fall back to the bundled page under
        // the title 用户协议.
        assertPage(protocol(null), "用户协议", bundled);
        assertPage(protocol("其他"), "用户协议", bundled);
        assertPage(protocol("隐私政策"), "隐私政策", "https://privacy.example/navigation.html" + query);
        assertPage(protocol("会员服务协议"), "会员服务协议", "https://privacy.example/vip_agreement.html" + query);
    }

    // Consent page: the checkbox enables confirm, and the first confirm opens MainActivity.
    @Test
    public void consentCheckboxConfirmsOnce() {
        // Round 0 must start MainActivity; round 1 repeats the same clicks on a new screen and
        // must start nothing, though the page still finishes.
        for (int round = 0; round < 2; round++) {
            Activity a = protocol("用户协议和隐私政策");
            assertEquals("file:///android_asset/user_agreement_and_privacy_policy.html",
                    shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
            View ok = a.findViewById(R.id.bt_ok);
            assertEquals(View.VISIBLE, ok.getVisibility());
            // Confirm is shown but disabled until the checkbox has been clicked.
            assertFalse(ok.isEnabled());
            // A real click on cbProtocol, so the checkbox's click handling runs.
            a.findViewById(R.id.cbProtocol).performClick();
            assertTrue(ok.isEnabled());
            ok.performClick();
            assertTrue(a.isFinishing());
            Intent next = shadowOf(a).getNextStartedActivity();
            if (round == 0) {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
        }
    }

    // About: the app icon and "V" + version name.
    @Test
    public void aboutShowsIconAndVersion() {
        Activity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0", ((TextView) a.findViewById(R.id.tvVersionName)).getText().toString());
        // The icon is looked up by the support library's R.id.icon, not by an id from the app's R.
        ImageView icon = a.findViewById(android.support.v4.R.id.icon);
        // The shadow records which resource built the drawable, so the test can compare it with
        // R.mipmap.ic_icon.
        assertEquals(R.mipmap.ic_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // Settings log out: back to LoginActivity with the saved account cleared.
    @Test
    public void settingsLogoutClearsSavedAccount() {
        loginAs("13800138000", "abc123");
        Activity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView track = a.findViewById(R.id.tvTrackState);
        // Waits until the track state reads 轨迹开启, so the logout click lands on a screen that has
        // finished loading that state.
        waitFor(() -> "轨迹开启".equals(track.getText().toString()));
        a.findViewById(R.id.tvLogout).performClick();
        // The confirm is a support AlertDialog whose question sits in the custom view tv_content.
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("确定退出登录？", text(dialog, R.id.tv_content));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A cleared account reads back as an empty user name, not null.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        // Building LoginActivity from the same intent shows an empty account field and starts no
        // further screen, so the old login is not used again.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.account_edt)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
