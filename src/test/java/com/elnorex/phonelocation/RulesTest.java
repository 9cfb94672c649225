/*
 * Robolectric tests of input rules and data parsing. They cover which message the login and
 * register forms show for each bad input and in what order, the day labels and map results of the
 * history screen's tabs, and how JsonUtils reads loose numbers and booleans into the app's
 * response types. The form checks share expect, which fills the fields, sets the consent box,
 * clicks and compares the latest toast. The JSON checks take generic types from CommonApiService
 * method signatures, so parsing uses the declared response types.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.elnorex.phonelocation.activity.HistoryActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.vo.ProductFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.google.gson.JsonSyntaxException;
import com.ixlatia.zhaorentong.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {
    /**
     * Compared as a literal when the agreement box is unticked, whereas the other form messages
     * are passed as string resource ids.
     */
    private static final String CONSENT = "请阅读并勾选《隐私政策》及《用户协议》";

    /**
     * Fills ids[i] with values[i], so values needs at least as many entries as ids. toast is
     * either an Integer resource id, resolved with getString, or the expected text itself. Toasts
     * are reset before the click so only this click's message counts, and a failure message joins
     * the inputs, for example 13800|abc123.
     */
    private static void expect(Activity a, int button, Object toast, boolean agree, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(agree);
        ShadowToast.reset();
        a.findViewById(button).performClick();
        String expected = toast instanceof Integer ? a.getString((Integer) toast) : (String) toast;
        assertEquals(String.join("|", values), expected, latestToast());
    }

    // Login: phone number and password rules in order, trimmed values logging in.
    @Test
    public void loginInputRules() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        int[] f = {R.id.account_edt, R.id.pwd_edt};
        // Each line breaks one rule, in the order the form checks them: an empty username after
        // trimming, an empty password, a username under six characters, then a password under six
        // after trimming (" abc12 " has five), then a 17-character password.
        expect(a, R.id.login, R.string.username_not_null, true, f, " ", "abc123");
        expect(a, R.id.login, R.string.password_not_null, true, f, "13800138000", "  ");
        expect(a, R.id.login, R.string.username_length_not_short_six, true, f, "13800", "abc123");
        expect(a, R.id.login, R.string.password_length_not_short_six, true, f, "13800138000", " abc12 ");
        expect(a, R.id.login, R.string.confirm_password_length_not_long_32, true, f, "13800138000", "abcdefgh123456789");
        // The phone rule rejects an 11-digit number beginning 12, a 10-digit number, and one
        // containing a letter; an underscore then fails the password character rule, and consent
        // is checked only once every field passes.
        expect(a, R.id.login, R.string.username_only_input_phone_number, true, f, "12800138000", "abc123");
        expect(a, R.id.login, R.string.username_only_input_phone_number, true, f, "1380013800", "abc123");
        expect(a, R.id.login, R.string.username_only_input_phone_number, true, f, "138001380x0", "abc123");
        expect(a, R.id.login, R.string.password_only_input_char_and_number, true, f, "13800138000", "abc_123");
        expect(a, R.id.login, CONSENT, false, f, "13800138000", "abc123");

        // The password typed with spaces around it still logs the registered user in, so it is
        // trimmed before it is sent.
        backend.addUser("19912345678", "abc123");
        ((EditText) a.findViewById(R.id.account_edt)).setText("19912345678");
        ((EditText) a.findViewById(R.id.pwd_edt)).setText(" abc123  ");
        ((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
        a.findViewById(R.id.login).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Register: password lengths before the phone rule, confirmation rules, trimmed values registered.
    @Test
    public void registerInputRules() {
        Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        int[] f = {R.id.account_edt, R.id.pwd_edt, R.id.con_edt};
        expect(a, R.id.register, R.string.username_not_null, true, f, "", "abc123", "abc123");
        expect(a, R.id.register, R.string.confirm_password_not_null, true, f, "13800138000", "abc123", " ");
        // A three-character username with a short password gets the password-length message, so
        // here password length is checked before the username's length and phone format.
        expect(a, R.id.register, R.string.password_length_not_short_six, true, f, "128", "abc12", "abc12");
        expect(a, R.id.register, R.string.confirm_password_length_not_short_six, true, f, "13800138000", "abc123", "abc12");
        expect(a, R.id.register, R.string.confirm_password_length_not_long_32, true, f, "13800138000", "abc123", "abcdefgh123456789");
        // A number starting 10 fails the phone rule, a space inside the password fails the
        // character rule, and differing passwords fail the comparison just before consent.
        expect(a, R.id.register, R.string.username_only_input_phone_number, true, f, "10800138000", "abc123", "abc123");
        expect(a, R.id.register, R.string.password_only_input_char_and_number, true, f, "13800138000", "abc 123", "abc123");
        expect(a, R.id.register, R.string.confirm_password_only_input_char_and_number, true, f, "13800138000", "abc123", "abc12!");
        expect(a, R.id.register, R.string.password_compare_fail, true, f, "13800138000", "abc123", "abc124");
        expect(a, R.id.register, CONSENT, false, f, "13800138000", "abc123", "abc123");
        // The spaces before and after the two passwords are trimmed away, so they match and the
        // backend stores abc123.
        expect(a, R.id.register, "注册成功!", true, f, "19912345678", " abc123", "abc123 ");
        assertEquals("abc123", backend.user("19912345678").password);
    }

    // History: the three tabs' labels and the day each asks the backend for.
    @Test
    public void historyTabsAskForTheirDays() {
        loginAs("13800138000", "abc123");
        // Two points one day back, at latitudes 39.90 and 39.91, give yesterday's tab its data
        // while today and the day before stay empty.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        for (int i = 0; i < 2; i++) {
            BackendServer.Location point = new BackendServer.Location();
            point.latituide = 39.9 + i * 0.01;
            point.logituide = 116.4;
            point.locationTime = new Timestamp(day.getTimeInMillis());
            backend.user("13800138000").history.add(point);
        }
        Intent intent = new Intent().putExtra("phoneNumber", "13800138000");
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        String[] names = {"今天", "昨天", "前天"};
        Calendar label = Calendar.getInstance();
        // Each label is the tab name, a newline and the date in MM-dd, stepping back one day per
        // tab from today.
        for (int i = 0; i < 3; i++) {
            String date = new SimpleDateFormat("MM-dd").format(label.getTime());
            assertEquals(names[i] + "\n" + date, ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
            label.add(Calendar.DAY_OF_MONTH, -1);
        }
        BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
        // Opening the screen loads today's tab, which has no points and so toasts the empty
        // message.
        assertEquals("没有找到今天历史轨迹记录", latestToast());
        ShadowToast.reset();
        tabs.getTabAt(1).select();
        // The two stored points for yesterday end up as three overlays on the map.
        waitFor(() -> map.getOverlays().size() == 3);
        tabs.getTabAt(2).select();
        assertEquals("没有找到前天历史轨迹记录", latestToast());
        // Switching to an empty day toasts again and leaves the map with no overlays.
        assertTrue(map.getOverlays().isEmpty());
    }

    // JsonUtils: quoted numbers, bad number strings as 0, lenient booleans, in the app's answer types.
    @Test
    public void jsonReadsLenientNumbersAndBooleans() throws Exception {
        // The Type comes from the method's declared return, so parsing runs with the same generic
        // DataResponse type the service declares.
        Type products = CommonApiService.class.getMethod("products", BaseDto.class).getGenericReturnType();
        // Worked values: the string code 0 counts as success, id "12" becomes 12, the unparsable
        // price abc becomes 0 and oldPrice "1.5" becomes 1.5. limitAmount "1" and "TRUE" are both
        // true, limitExpireTime 0 is false and 2 is true, and expireLength "x" gives 0 while "3"
        // gives 3.
        DataResponse<List<ProductVO>> r = JsonUtils.fromJson("{\"code\":\"0\",\"data\":[{\"id\":\"12\",\"price\":\"abc\",\"oldPrice\":\"1.5\","
                + "\"productFeatures\":[{\"limitAmount\":\"1\",\"limitExpireTime\":0,\"expireLength\":\"x\"},"
                + "{\"limitAmount\":\"TRUE\",\"limitExpireTime\":2,\"expireLength\":\"3\"}]}]}", products);
        assertTrue(r.success());
        ProductVO p = r.getData().get(0);
        assertEquals(12, p.getId());
        assertEquals(0, p.getPrice(), 0);
        assertEquals(1.5, p.getOldPrice(), 0);
        ProductFeatureVO f0 = p.getProductFeatures().get(0), f1 = p.getProductFeatures().get(1);
        assertTrue(f0.isLimitAmount() && f1.isLimitAmount() && f1.isLimitExpireTime());
        assertFalse(f0.isLimitExpireTime());
        assertEquals(0, f0.getExpireLength());
        assertEquals(3, f1.getExpireLength());

        Type features = CommonApiService.class.getMethod("userFeatures", BaseDto.class).getGenericReturnType();
        // The quoted code 900 and a quoted long parse to their values, an empty string gives 0,
        // and null stays null.
        DataResponse<List<UserFeatureVO>> u = JsonUtils.fromJson("{\"code\":\"900\",\"data\":[{\"expireTime\":\"1700000000000\"},{\"expireTime\":\"\"},{\"expireTime\":null}]}", features);
        assertEquals(900, u.getCode());
        assertEquals(Long.valueOf(1700000000000L), u.getData().get(0).getExpireTime());
        assertEquals(Long.valueOf(0), u.getData().get(1).getExpireTime());
        assertEquals(null, u.getData().get(2).getExpireTime());
        // A fractional number for the int id is not truncated; it throws.
        assertThrows(JsonSyntaxException.class, () -> JsonUtils.fromJson("{\"id\":1.5}", ProductVO.class));
        Type shared = CommonApiService.class.getMethod("isUserLocationShared", IsUserLocationSharedDto.class).getGenericReturnType();
        // The first four inputs must read as true and the last four as false: quoted text and bare
        // numbers both count, with 2 true and 0 false, and each failure message names its input.
        String[] values = {"true", "\"True\"", "\"1\"", "2", "false", "\"no\"", "\"0\"", "0"};
        for (int i = 0; i < values.length; i++) {
            DataResponse<Boolean> b = JsonUtils.fromJson("{\"data\":" + values[i] + "}", shared);
            assertEquals(values[i], i < 4, b.getData());
        }
    }
}
