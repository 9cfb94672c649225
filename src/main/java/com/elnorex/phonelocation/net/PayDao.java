/*
 * Runs Alipay and WeChat payments and relays location query results through one shared singleton.
 * Construction registers the instance on the default EventBus, which delivers LocationResponseBean
 * events to onLocationQuery; that handler reports the outcome through the LocationCallback.
 * Callers set the activity, WeChat API and callbacks with the chained setters before paying, since
 * goAlipay builds its PayTask from the stored activity and goWeiXinPay returns early without one.
 * Both payment methods run on a cached thread pool; the Alipay outcome is posted back on EventBus
 * as a PayEvent, while WeChat problems are shown as toasts on the UI thread. The fields are
 * volatile because worker threads read values that other threads set.
 */
package com.elnorex.phonelocation.net;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnorex.phonelocation.bean.LocationResponseBean;
import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.ConfirmOrderVO;
import com.elnorex.phonelocation.util.AppConfig;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 支付服务与位置服务的统一处理
 */

public class PayDao {

    public static final String VIP = "vip";
    public static final String RANK_NAME = "打赏";
    public static final String SOFT_NAME = "phoneLocation_zhuren";
    private static PayDao payDao;
    /**
     * A cached pool starts threads as needed and reuses idle ones, so payment work never runs on
     * the caller's thread.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    /**
     * Held until replaced; the worker runnables read it when they run, not when the payment was
     * requested.
     */
    private volatile Activity activity;
    /**
     * Created lazily by goWeiXinPay unless setApi supplied one, and reused by later calls.
     */
    private volatile IWXAPI api;
    private volatile LocationCallback locationCallback;
    private volatile PayCallback payCallback;

    private PayDao() {
        EventBus.getDefault().register(this);
    }

    /**
     * Lazily creates the single instance with double-checked locking; the call that creates it
     * also registers it on EventBus.
     */
    public static PayDao getInstance() {
        if (payDao == null) {
            synchronized (PayDao.class) {
                if (payDao == null) {
                    payDao = new PayDao();
                }
            }
        }

        return payDao;
    }

    /**
     * Describes which payment apps are present; for example, with both installed the result is "有
     * 支付宝；有 微信。".
     */
    private String getPaydesc() {
        StringBuffer stringBuffer = new StringBuffer();
        if (AppConfig.isAppInstalled("com.eg.android.AlipayGphone")) {
            stringBuffer.append("有 支付宝；");
        } else {
            stringBuffer.append("无 支付宝；");
        }

        if (AppConfig.isAppInstalled("com.tencent.mm")) {
            stringBuffer.append("有 微信。");
        } else {
            stringBuffer.append("无 微信。");
        }

        return stringBuffer.toString();
    }

    private void notifyPayFail(String error) {

        if (payCallback != null) {
            payCallback.onPayError("", "支付失败");
        }
    }

    private void notifyPaySuccess() {

        if (payCallback != null) {
            payCallback.onPaySuccess();
        }
    }

    public void onLocationError(String code, String resultMsg) {

        if (locationCallback != null) {
            locationCallback.onError(resultMsg);
        }
    }

    /**
     * Delivered on a background thread, so the callbacks run off the main thread; onStop is called
     * before any outcome, so a loading state ends whatever the result.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onLocationQuery(LocationResponseBean bean) {
        onLocationGetStop();
        // A head with result code "0" is success; any other head passes its code and message on,
        // and a missing bean or head is reported as code "-1" with a network error message.
        if (bean != null && bean.getHead() != null && "0".equals(bean.getHead().getResultCode())) {
            onLocationQuerySuccess(bean.getData());
        } else if (bean != null && bean.getHead() != null) {
            onLocationError(bean.getHead().getResultCode(), bean.getHead().getResultMsg());
        } else {
            onLocationError("-1", "网络错误");
        }
    }

    public void onPayError(String code, String resultMsg) {

        if (payCallback != null) {
            payCallback.onPayError(code, resultMsg);
        }
    }

    private void onLocationGetStart() {
        if (locationCallback != null) {
            locationCallback.onStart();
        }

    }

    private void onLocationGetStop() {
        if (locationCallback != null) {
            locationCallback.onStop();
        }

    }

    private void onLocationQuerySuccess(LocationResponseBean.LocationInfo data) {
        if (locationCallback != null) {
            locationCallback.onLocationQuerySuccess(data);
        }
    }

    private void onPayStartGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStartGetPayInfo();
        }
    }

    private void onPayStopGetPayInfo() {
        if (payCallback != null) {
            payCallback.onPayStopGetPayInfo();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs the Alipay SDK on a pool thread; payV2 with true shows the SDK's loading dialog and
     * returns the result map when the payment ends.
     */
    public void goAlipay(final ConfirmOrderVO orderInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);

                //true代表显示loading框
                Map<String, String> result = alipay.payV2(orderInfo.getPaymentData(), true);

                // PayResult parses the raw map, and its status string chooses the PayEvent
                // outcome.
                PayResult payResult = new PayResult(result);
                //支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                PayEvent payEvent = new PayEvent();

                // Status 9000 is the only success and carries the order number; 4000, 5000, 6001,
                // 6002 and any other status each give a failed event with its own message.
                if (TextUtils.equals(resultStatus, "4000")) {
                    payEvent.setSucceed(false).setMsg("\u8ba2\u5355\u652f\u4ed8\u5931\u8d25");
                } else if (TextUtils.equals(resultStatus, "5000")) {
                    payEvent.setSucceed(false).setMsg("\u91cd\u590d\u8bf7\u6c42");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    payEvent.setSucceed(false).setMsg("\u7528\u6237\u53d6\u6d88");
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    payEvent.setSucceed(false).setMsg("\u7f51\u7edc\u9519\u8bef");

                } else if (TextUtils.equals(resultStatus, "9000")) {
                    payEvent.setSucceed(true)
                            .setOrderNo(orderInfo.getOrderNo());
                } else {
                    payEvent.setSucceed(false).setMsg("\u5176\u5b83\u652f\u4ed8\u9519\u8bef");
                }
                // Posted from the pool thread, so subscribers choose their own thread mode if they
                // need the UI.
                EventBus.getDefault().post(payEvent);
            }
        });

    }

    public void goWeiXinPay(final ConfirmOrderVO confirmOrderVO) {
        String payMessage = confirmOrderVO + "";

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Without an activity there is nothing to create the API with or show a toast on,
                // so the request is dropped silently.
                if (activity == null) {
                    return;
                }

                // The app id comes from the cached login config, with an empty default; the
                // created API is stored in the field and reused later.
                if (api == null) {
                    String appId = CacheUtils.getLoginData().getConfig("wxappId", "");
                    api = WXAPIFactory.createWXAPI(activity, appId);
                    api.registerApp(appId);// 注册到微信
                }

                // 微信支持支付功能的最低版本
                boolean isPaySupported =
                        api.getWXAppSupportAPI() >= 570425345;

                // The API level reported by WeChat is compared with a fixed minimum; below it, the
                // user gets a toast and no request is sent.
                if (!isPaySupported) {
                    // activity is checked again before each toast because another thread can
                    // change it through setActivity.
                    if (activity == null) {
                        return;
                    }
                    // Toasts must be shown on the UI thread, hence runOnUiThread from this pool
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "没有安装微信！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // Malformed payment JSON throws JSONException, which the catch below absorbs
                // without any toast.
                try {

                    if (confirmOrderVO != null && !TextUtils.isEmpty(confirmOrderVO.getPaymentData())) {

                        // The payment data is a JSON string; a "retcode" key marks an error reply,
                        // otherwise its fields fill a PayReq.
                        JSONObject json = new JSONObject(confirmOrderVO.getPaymentData());

                        if (!json.has("retcode")) {
                            PayReq req = new PayReq();
                            req.appId = json.optString("appId");
                            req.partnerId = json.optString("partnerId");
                            req.prepayId = json.optString("prepayId");
                            req.nonceStr = json.optString("nonceStr");
                            req.timeStamp = json.optString("timeStamp");
                            req.packageValue = json.optString("packageValue");
                            req.sign = json.optString("sign");
                            // extData carries the order number along with the request.
                            req.extData = confirmOrderVO.getOrderNo();

                            // When sendReq returns false the request was not handed to WeChat, and
                            // the user sees a failure toast.
                            if (!api.sendReq(req)) {
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                        } else {
                            if (activity == null) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "返回数据错误！", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // A null order or empty payment data leaves nothing to pay with, which is
                        // reported as a server error.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "服务器请求错误！", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (Exception e) {
                    String message = "异常：" + e.getMessage();

                }
            }
        });

    }

    /**
     * Assembles the order request parameters and signals onPayStartGetPayInfo; for example,
     * PayEnum.WEIXINPAY gives payplatformno "2000", and softname is SOFT_NAME followed by appName.
     */
    public void pay(PayEnum payEnum, String vipTypeNo, String payPrice, String name, String comment, String appName) {
        HashMap<String, String> reqParams = new HashMap<>();
        reqParams.put("viptypeno", vipTypeNo);
        reqParams.put("name", name);
        reqParams.put("comment", comment);
        reqParams.put("payplatformno", payEnum.getPaycode() + "");
        reqParams.put("deviceplatformno", "2000");
        reqParams.put("devicename", Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE);
        reqParams.put("softname", SOFT_NAME + appName);
        reqParams.put("payappname", appName);
        reqParams.put("payapppackage", AppConfig.getPackageName());
        reqParams.put("devicechannel", AppConfig.getMetaData("UMENG_CHANNEL"));
        reqParams.put("paydesc", getPaydesc());
        String price = payPrice;
        reqParams.put("payprice", price);

        onPayStartGetPayInfo();
    }

    /**
     * Each setter returns this so calls chain, as in
     * getInstance().setActivity(a).setPayCallback(cb); the values stay on the singleton until
     * replaced.
     */
    public PayDao setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PayDao setApi(IWXAPI api) {
        this.api = api;
        return this;
    }

    public PayDao setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
        return this;
    }

    public PayDao setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
        return this;
    }

    /**
     * Location progress callbacks; onLocationQuery calls onStop before onLocationQuerySuccess or
     * onError.
     */
    public interface LocationCallback {
        void onStart();

        void onLocationQuerySuccess(LocationResponseBean.LocationInfo data);

        void onError(String resultMsg);

        void onStop();
    }

    /**
     * Payment progress callbacks; onPayError receives a code and a message.
     */
    public interface PayCallback {
        void onPayError(String orderTypeNo, String resultMsg);

        void onPayStartGetPayInfo();

        void onPaySuccess();

        void onPayStopGetPayInfo();
    }


    public enum PayEnum {
        ALIPAY("1000", "支付宝支付"),
        WEIXINPAY("2000", "微信支付"),
        UNKNOW("9999", "未知类型");

        private final String paycode;
        private final String payname;

        PayEnum(String paycode, String payname) {
            this.paycode = paycode;
            this.payname = payname;
        }

        /**
         * Linear scan by exact code; for example, "1000" gives ALIPAY, while an unknown or null
         * code gives UNKNOW.
         */
        public static PayEnum payEnumOf(String code) {
            for (PayEnum pe : PayEnum.values()) {
                if (pe.getPaycode().equals(code)) {
                    return pe;
                }
            }

            return UNKNOW;
        }

        public String getPaycode() {
            return paycode;
        }

        public String getPayname() {
            return payname;
        }
    }


}
