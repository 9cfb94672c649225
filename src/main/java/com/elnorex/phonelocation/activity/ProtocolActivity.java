/*
 * Shows an agreement or privacy page in a WebView and picks the page from the "title" extra that
 * start passes in. The agree checkbox and the OK button are hidden by default and appear only for
 * the combined agreement-and-privacy title. Ticking the box enables OK, and pressing OK sets the
 * "is_read_protocol" preference, opens MainActivity the first time, and then closes the screen. A
 * JsInterface gives page scripts the app and company names under the name "DuanZiObject".
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class ProtocolActivity extends BaseActivity {

    /**
     * The title chooses the page in initViews; a null, empty or unrecognised title falls back to
     * the local user agreement asset.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        showBackButton();
        String title = getIntent().getStringExtra("title");

        // Both views stay hidden unless the combined-title branch below makes them visible, so
        // every other page can only be read.
        findViewById(R.id.llProtocolCheck).setVisibility(View.GONE);
        findViewById(R.id.bt_ok).setVisibility(View.GONE);

        AppCompatCheckBox cbProtocol = findViewById(R.id.cbProtocol);
        Button okButton = findViewById(R.id.bt_ok);
        // OK is enabled only while the box is ticked; its enabled state before the first toggle
        // comes from the layout.
        cbProtocol.setOnCheckedChangeListener((buttonView, isChecked) -> {
            okButton.setEnabled(isChecked);
        });
        okButton.setOnClickListener(v -> {
            // MainActivity is started only while the flag is still false, so once the flag is set,
            // pressing OK only closes this screen.
            if (!(boolean) SharePreferenceUtils.get("is_read_protocol", false)) {
                SharePreferenceUtils.put("is_read_protocol", true);
                startActivity(new Intent(ProtocolActivity.this, MainActivity.class));
            }
            finish();
        });

        WebView webView = findViewById(R.id.webView);

        //拿到WebSetting（用于配置WebView，拿到后启用JavaScript支持）
        WebSettings webSettings = webView.getSettings();
        // The bridge is added before any loadUrl call, so scripts in the page loaded below can
        // call getAppName and getCompanyName on it.
        webView.addJavascriptInterface(new JsInterface(this, AppConfig.getAppName(), AppConfig.getConfig("COMPANY_NAME")), "DuanZiObject");
        // 开启自适应，自适应网页大小
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 开启数据库存储API功能
        webSettings.setDatabaseEnabled(true);
        //开启定位
        webSettings.setGeolocationEnabled(true);
        //设置支持js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Only the two remote pages get the app name, company name and KEFU_QQ config value,
        // inserted as query parameters by String.format; the asset pages take no parameters.
        if (TextUtils.isEmpty(title)) {
            setTitle("用户协议");
            webView.loadUrl("file:///android_asset/dw_user_agreement.html");
        } else if ("隐私政策".equals(title)) {
            webView.loadUrl(String.format("https://privacy.example/navigation.html?n=%s&gs=%s&qq=%s", AppConfig.getAppName(), AppConfig.getConfig("COMPANY_NAME"), AppConfig.getConfig("KEFU_QQ")));
            setTitle(title);
        } else if ("会员服务协议".equals(title)) {
            webView.loadUrl(String.format("https://privacy.example/vip_agreement.html?n=%s&gs=%s&qq=%s", AppConfig.getAppName(), AppConfig.getConfig("COMPANY_NAME"), AppConfig.getConfig("KEFU_QQ")));
            setTitle(title);
        } else if ("用户协议和隐私政策".equals(title)) {
            findViewById(R.id.llProtocolCheck).setVisibility(View.VISIBLE);
            findViewById(R.id.bt_ok).setVisibility(View.VISIBLE);

            webView.loadUrl("file:///android_asset/user_agreement_and_privacy_policy.html");
            setTitle(title );
        } else {
            setTitle("用户协议");
            webView.loadUrl("file:///android_asset/dw_user_agreement.html");
        }
    }

    public static class JsInterface {
        private String appName;
        private String companyName;

        public JsInterface(Context context, String appName, String companyName) {
            this.appName = appName;
            this.companyName = companyName;
        }

        @JavascriptInterface
        public String getAppName() {
            return appName;
        }

        @JavascriptInterface
        public String getCompanyName() {
            return companyName;
        }
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain llProtocolCheck, cbProtocol, bt_ok and webView, because
        // initViews looks up all of them.
        return R.layout.dialog_protocol;
    }
}
