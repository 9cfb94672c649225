/*
 * End-to-end account tests that drive the login, register, splash and settings screens with real
 * clicks and compare the toasts and screens with what backend holds afterwards. Each test first
 * prepares backend (a config, an account) or the saved cache, then walks the screens. The static
 * helpers are shared: type fills a field, toastAfter clicks and returns the toast that click
 * produced, and next waits for a screen to start another and builds that one. BackendClientTest
 * imports next, toastAfter and fillRegister.
 */
package com.elnorex.phonelocation.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.AppTest;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through the real screens against the backend stand-in. */
public class AccountJobsTest extends AppTest {
    private static final String PHONE = "13800138000";

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toastAfter(View clicked) {
        // Clearing the recorded toasts first means the toast returned is one raised after this
        // click, not an older one.
        ShadowToast.reset();
        clicked.performClick();
        return latestToast();
    }

    /**
     * Polls, advancing the clock 100 ms per check, until from has started an activity; the splash
     * delay is covered the same way.
     */
    static Activity next(Activity from, Class<? extends Activity> expected) {
        waitFor(() -> {
            advance(100);
            // peek leaves the intent queued, so getNextStartedActivity below still returns it.
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The new screen is built from the started intent itself, so its extras reach it.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Reaches the register screen the way a user does: a login attempt with the agreement ticked,
     * then the register link.
     */
    private Activity registerScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_edt, PHONE);
        type(login, R.id.pwd_edt, "abc123");
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // Its toast is dropped; no account for PHONE exists yet in registerWithSmsCode, the only
        // caller.
        toastAfter(login.findViewById(R.id.login));
        login.findViewById(R.id.register).performClick();
        return next(login, RegisterActivity.class);
    }

    /**
     * Phone, password and a matching confirmation, plus the agreement box; the SMS code field is
     * left for the caller.
     */
    static void fillRegister(Activity register) {
        type(register, R.id.account_edt, PHONE);
        type(register, R.id.pwd_edt, "abc123");
        type(register, R.id.con_edt, "abc123");
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
    }

    // Register with the SMS code: loading shows on the register screen after a login try, a wrong code shows the
    // server's refusal, the sent code registers.
    @Test
    public void registerWithSmsCode() {
        // Set before the register screen is built, so the code row it shows is the one waited for
        // below.
        backend.setConfig("need_sms_verification_code", "true");
        Activity register = registerScreen();
        // The latest dialog's context unwraps to the register activity, so the loading dialog
        // belongs to the register screen and not to the earlier login attempt.
        assertSame(register, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
        View codeRow = register.findViewById(R.id.constraintVerification);
        waitFor(() -> codeRow.getVisibility() == View.VISIBLE);
        fillRegister(register);
        register.findViewById(R.id.tvVerification).performClick();
        // The code exists only once the send click has reached backend, so the test waits for it.
        waitFor(() -> backend.smsCodeFor(PHONE) != null);
        String code = backend.smsCodeFor(PHONE);
        // A wrong code that surely differs from the sent one: 0000, or 1111 when the sent code is
        // 0000; for a sent "0427" the field gets "0000".
        type(register, R.id.etVerification, code.equals("0000") ? "1111" : "0000");
        assertEquals("验证码错误", toastAfter(register.findViewById(R.id.register)));
        // A refused register leaves no account behind.
        assertNull(backend.user(PHONE));
        type(register, R.id.etVerification, code);
        assertEquals("注册成功!", toastAfter(register.findViewById(R.id.register)));
        // The account is stored with the password typed on the register screen.
        assertEquals("abc123", backend.user(PHONE).password);
    }

    // Login: an input mistake keeps the password, the server's refusal clears it, the right one opens the map.
    @Test
    public void login() {
        backend.addUser(PHONE, "abc123");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account_edt, PHONE);
        type(login, R.id.pwd_edt, "wrong1");
        // Without the agreement box ticked, the click is refused on the screen itself and the
        // typed password stays.
        assertEquals("请阅读并勾选《隐私政策》及《用户协议》", toastAfter(login.findViewById(R.id.login)));
        assertEquals("wrong1", ((EditText) login.findViewById(R.id.pwd_edt)).getText().toString());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        // With the box ticked the request reaches the server, which refuses it; the screen then
        // empties the password field.
        assertEquals("用户名或密码错误", toastAfter(login.findViewById(R.id.login)));
        assertEquals("", ((EditText) login.findViewById(R.id.pwd_edt)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.pwd_edt, "abc123");
        login.findViewById(R.id.login).performClick();
        // The right password opens MainActivity and finishes the login screen, and the login data
        // is cached under PHONE.
        next(login, MainActivity.class);
        assertTrue(login.isFinishing());
        assertEquals(PHONE, CacheUtils.getLoginData().getUserName());
    }

    // Splash: a saved account logs in by itself and opens the map after the splash delay.
    @Test
    public void splashAutoLogin() {
        backend.addUser(PHONE, "abc123");
        // Saved credentials plus the is_read_protocol flag put the splash on its auto-login path;
        // noAnswer sets the same two.
        CacheUtils.setUserNamePassword(PHONE, "abc123");
        SharePreferenceUtils.put("is_read_protocol", true);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(welcome, MainActivity.class);
        assertEquals(PHONE, CacheUtils.getLoginData().getUserName());
    }

    // Delete account: a wrong password keeps the dialog open, the right one removes the user and returns to login.
    @Test
    public void deleteAccount() {
        loginAs(PHONE, "abc123");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // R.id.logout opens the delete-account dialog, unlike tvLogout, which the log-out test in
        // ScreensTest uses.
        settings.findViewById(R.id.logout).performClick();
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etName)).setText("nope12");
        assertEquals("密码错误", toastAfter(dialog.findViewById(R.id.tvLogin)));
        // After a wrong password the dialog stays open so the user can try again.
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.etName)).setText("abc123");
        assertEquals("注销成功", toastAfter(dialog.findViewById(R.id.tvLogin)));
        assertNull(backend.user(PHONE));
        // Deleting also clears the saved account, which reads back as an empty user name.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        next(settings, LoginActivity.class);
    }
}
