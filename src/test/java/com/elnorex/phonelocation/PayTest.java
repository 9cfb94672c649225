/*
 * Robolectric tests of the pay screen: loading products with a retry after a failure, the order of
 * the checks before paying, and a full WeChat purchase started from the main screen's search. Each
 * test logs in through the base class and builds PayActivity. It drives the screen's views by id,
 * then checks the orders the test backend recorded and the toasts and dialogs Robolectric's
 * shadows captured. The helpers build on one another: openPay waits for two products, row lays the
 * list out so its rows exist, and checked reads one row's radio button.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.dialog.VipAgreementDialog;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.ixlatia.zhaorentong.R;
import com.ixlatia.zhaorentong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {
    private static final String ME = "13800000001";
    private static final String FRIEND = "13900000002";

    /**
     * Builds the activity with the given intent, which is null in the second test. It then waits
     * until the adapter holds two products, so callers can index rows 0 and 1 at once.
     */
    private PayActivity openPay(Intent intent) {
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(() -> ((RecyclerView) pay.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
        return pay;
    }

    /**
     * The explicit measure and the layout into a 1000 by 3000 box attach the rows as child views
     * before getChildAt reads them. While the list holds fewer than i + 1 children the result is
     * null, which the first test uses as its wait condition.
     */
    private static View row(Activity pay, int i) {
        RecyclerView list = pay.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(i);
    }

    private static boolean checked(Activity pay, int i) {
        return ((RadioButton) row(pay, i).findViewById(R.id.rb_product_item)).isChecked();
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first alert still on screen
     * whose message equals the argument exactly, or null. String.valueOf turns a missing message
     * into the text null instead of throwing.
     */
    private static AlertDialog showing(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    /**
     * Looks the dialog up a second time after waiting, because the wait condition cannot hand the
     * match back.
     */
    private static AlertDialog alert(String message) {
        waitFor(() -> showing(message) != null);
        return showing(message);
    }

    private static void fillForm(Activity pay, String phone) {
        ((CheckBox) pay.findViewById(R.id.checkbox)).setChecked(true);
        ((EditText) pay.findViewById(R.id.etPhone)).setText(phone);
    }

    /**
     * Returns the resource id the phone field's background was created from, which lets a test
     * tell the red error background from the normal one.
     */
    private static int background(Activity pay) {
        return shadowOf(pay.findViewById(R.id.etPhone).getBackground()).getCreatedFromResId();
    }

    // Products that fail to load: error dialog, pay button off; retry lists them, first checked, and the tapped one is ordered by Alipay (whose SDK answers without paying).
    @Test
    public void productsRetryThenChosenProductOrderedByAlipay() {
        loginAs(ME, "pw");
        // Port 1 on the loopback address is set before the activity is built, so its first product
        // request fails and the error alert appears.
        System.setProperty("app.API_URL", "http://127.0.0.1:1/");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        AlertDialog error = alert("初始化数据失败，请重试！");
        View payButton = pay.findViewById(R.id.pay_btn);
        assertFalse(payButton.isClickable());
        fillForm(pay, FRIEND);
        // performClick calls the listener even though the button is not clickable, so this click
        // reaches the handler's own guard for a missing product.
        payButton.performClick();
        assertEquals("请选择商品", latestToast());

        // The address must point back at the backend before the retry button is pressed, or the
        // retry fails the same way.
        System.setProperty("app.API_URL", backend.url());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> row(pay, 1) != null);
        assertTrue(checked(pay, 0));
        assertFalse(checked(pay, 1));
        assertEquals("✔ 查看好友位置，有效期1年", ((TextView) row(pay, 0).findViewById(R.id.tv_product_features)).getText().toString());
        assertEquals("✔ 查看好友位置，永久有效！", ((TextView) row(pay, 1).findViewById(R.id.tv_product_features)).getText().toString());
        assertTrue(payButton.isClickable());

        row(pay, 1).performClick();
        assertFalse(checked(pay, 0));
        assertTrue(checked(pay, 1));
        payButton.performClick();
        // The order for the second row carries product 2 and goes out as ALIPAY_APP with no method
        // tapped. It stays PENDING because the SDK answers without paying.
        waitFor(() -> backend.orders().size() == 1);
        BackendServer.Order order = backend.orders().values().iterator().next();
        assertEquals(2, order.productId);
        assertEquals("ALIPAY_APP", order.payType);
        assertEquals(FRIEND, order.contactPhone);
        assertEquals("PENDING", order.payStatus);
        // The toast count includes the earlier no-product toast, so a count of two means one more
        // toast after the order.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    // submitPayment's checks in order: agreement dialog, contact phone (field red, then restored), payment method.
    @Test
    public void submitChecksAgreementPhoneAndMethod() {
        // An empty WeChat app id and disabled Alipay hide both method containers, so nothing can
        // satisfy the last check.
        backend.setLoginConfig("wxappId", "");
        backend.setLoginConfig("disableAlipay", "true");
        loginAs(ME, "pw");
        PayActivity pay = openPay(null);
        assertEquals(View.GONE, pay.findViewById(R.id.aliyPayContainer).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.wechatPayContainer).getVisibility());

        // With the box unticked, the first click opens VipAgreementDialog. Confirming it closes
        // the dialog, ticks the box and carries on into the phone check, which toasts and turns
        // the field red.
        pay.findViewById(R.id.pay_btn).performClick();
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof VipAgreementDialog);
        agreement.findViewById(R.id.tvConfirm).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(((CheckBox) pay.findViewById(R.id.checkbox)).isChecked());
        assertEquals("请输入联系手机", latestToast());
        assertEquals(R.drawable.red_bg, background(pay));

        ((EditText) pay.findViewById(R.id.etPhone)).setText(FRIEND);
        // With a phone filled in, the next click restores the field's normal background and stops
        // at the method check without creating an order.
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("请选择支付方式", latestToast());
        assertEquals(R.drawable.edittext_bg, background(pay));
        assertTrue(backend.orders().isEmpty());
    }

    // The whole purchase: home search opens the pay screen, a WeChat order is polled until paid, then adding a friend just sends the request.
    @Test
    public void paidOrderLetsHomeSearchSendFriendRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SharePreferenceUtils.put("cityFree", false);
        backend.setLoginConfig("firstFree", "false");
        backend.addUser(FRIEND, "pw");
        loginAs(ME, "pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etPhone)).setText(FRIEND);
        main.findViewById(R.id.tvLocation).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());

        PayActivity pay = openPay(next);
        fillForm(pay, "13900000003");
        pay.findViewById(R.id.cbWechat).performClick();
        pay.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> backend.orders().size() == 1);
        BackendServer.Order order = backend.orders().values().iterator().next();
        assertEquals(1, order.productId);
        assertEquals("WXPAY_APP", order.payType);
        waitFor(() -> "没有安装微信！".equals(ShadowToast.getTextOfLatestToast()));

        // A PayResp carrying the order number in extData is passed to onResp the way WeChat's
        // reply would be. For the next second the order is still pending on the backend and no
        // success alert shows, so the reply alone does not finish the purchase.
        PayResp resp = new PayResp();
        resp.extData = order.orderNo;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(resp);
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(showing("开通成功"));
        // Only after the backend marks the order paid does the success alert appear; confirming it
        // finishes the pay screen with RESULT_OK.
        backend.markOrderPaid(order.orderNo);
        alert("开通成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(pay::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // With the purchase done, the same search sends the friend request for FRIEND and starts
        // no activity.
        main.findViewById(R.id.tvLocation).performClick();
        waitFor(() -> backend.friendRequests().size() == 1);
        assertEquals(FRIEND, backend.friendRequests().get(0).otherUserName);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
