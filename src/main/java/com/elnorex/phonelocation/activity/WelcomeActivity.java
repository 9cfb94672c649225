/*
 * Splash screen that, once the privacy agreement is accepted, tries to log in with the cached
 * phone and password and then opens MainActivity or LoginActivity. Both outcomes go through the
 * main-thread handler and are delayed so the splash stays up at least 1.5 s, counted from
 * autoLogin. Message 0 means there are no saved credentials, and message 1 carries the
 * AutoLoginEvent. On first run PrivacyDialog appears: accepting stores "is_read_protocol" and
 * continues, while closing it finishes the activity. The back button is ignored.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.session.AutoLoginHelper;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.dialog.PrivacyDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class WelcomeActivity extends BaseActivity {
    /**
     * Set by autoLogin and read by loginEventBus to work out how much splash time is left.
     */
    private long startTime = 0;

    private void autoLogin() {
        startTime = System.currentTimeMillis();
        String phone = CacheUtils.getUserPassword().getUserName();
        String pwd = CacheUtils.getUserPassword().getPassword();
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
            // This activity gets the result later through its loginEventBus subscriber for
            // AutoLoginEvent; login itself returns nothing here.
            AutoLoginHelper.login(phone, pwd);
        } else {
            // keep the splash screen for at least 1.5 s
            long time = 1500 - (System.currentTimeMillis() - startTime);
            // startTime was set at the top of this method, so the delay comes out close to the
            // full 1500 ms; negative values are clamped to 0. Removing any pending message 0 first
            // keeps only one login navigation queued.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, time < 0 ? 0 : time);
        }
    }

    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onOpen() {
                SharePreferenceUtils.put("is_read_protocol", true);
                autoLogin();
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        privacyDialog.show();
    }

    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(AppConfig.getAppName());

        TextView tvVersionName = findViewById(R.id.tvVersionName);
        tvVersionName.setText("V" + AppConfig.getVersionName());

        // The flag is set by this activity's dialog onOpen, or by the OK button in
        // ProtocolActivity.
        if ((boolean) SharePreferenceUtils.get("is_read_protocol", false)) {
            autoLogin();
        } else {
            showPrivacyDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent event) {
        // If login answers after 400 ms, time is 1100 and navigation waits 1.1 s more; after 2000
        // ms, time is -500 and is clamped to 0. Removing any pending message 1 keeps only the
        // latest result.
        long time = 1500 - (System.currentTimeMillis() - startTime);
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.obj = event;
        handler.sendMessageDelayed(message, time < 0 ? 0 : time);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, so both window calls
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the handler stops a delayed navigation from starting a screen after
        // this activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    // what 0: no saved account, go to login; what 1: auto-login result
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    AutoLoginHelper.cancel();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;
                case 1:
                    AutoLoginHelper.cancel();
                    AutoLoginEvent event = (AutoLoginEvent) msg.obj;
                    if (event != null && event.isSuccess()) {
                        // The SDKs are started only when location permission is not needed or
                        // IS_GET_LOCATION_PERMISSION is already true. A null or failed event falls
                        // through to the login screen.
                        if (!PermissionUtils.needsLocationPermission() || (Boolean) SharePreferenceUtils.get("IS_GET_LOCATION_PERMISSION", false)) {
                            MyApplication.initSdks(WelcomeActivity.this.getApplicationContext());
                        }
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Left empty so the back button cannot leave the splash before navigation happens.
     */
    @Override
    public void onBackPressed() {

    }
}
