/*
 * Shows a centred tip dialog with a QR code for downloading the app, plus buttons to confirm, go
 * to location, or share the app. The download URL is read once from the cached login config during
 * construction, and it drives both the QR image and which sharing route shareApp takes. Confirm
 * and location clicks are forwarded to an optional NotInstallListener, and each of the three
 * buttons ends by dismissing the dialog.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.AppNavigator;
import com.elnorex.phonelocation.util.DisplayUtils;
import com.elnorex.phonelocation.util.QrCodeUtils;
import com.elnorex.phonelocation.util.ScreenUtils;

public class NotInstalledDialog extends Dialog implements View.OnClickListener {

    private Context context;
    TextView titleText;
    private TextView okButton;
    private NotInstallListener listener;

    private String downloadUrl;
    public NotInstalledDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }
    private void initView() {
        setContentView(R.layout.dialog_not_install_tips);
        // Outside touches are ignored, but the dialog stays cancelable, so the back key can still
        // close it without any listener callback.
        setCanceledOnTouchOutside(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置为居中
            lp = window.getAttributes(); //获取对话框当前的参数值
        }

        if (lp != null) {
            // 85 percent of the screen width, for example 1080 px gives (int)918.0 = 918 px, while
            // the height wraps the content.
            lp.width = (int)(0.85 * ScreenUtils.getScreenWidth(context));
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        titleText = findViewById(R.id.text1);
        okButton = findViewById(R.id.bt_ok);
        okButton.setOnClickListener(this);
        findViewById(R.id.bt_location).setOnClickListener(this);
        findViewById(R.id.btShare).setOnClickListener(this);

        ImageView imageView = findViewById(R.id.imageView);
        // Falls back to an empty string when the config key is absent, which is what the emptiness
        // checks here and in shareApp test for.
        downloadUrl = CacheUtils.getLoginData().getConfig("app_download_url","");
        // the default URL is only used for the QR code; downloadUrl keeps the configured value
        setQrImage(imageView, TextUtils.isEmpty(downloadUrl) ? AppConfig.getDefaultDownloadUrl() : downloadUrl);
    }

    private void shareApp() {
        // An empty configured URL picks the plain share, and any non-empty value picks the share
        // variant tied to a download URL.
        if (TextUtils.isEmpty(downloadUrl)) {
            AppNavigator.shareApp(context);
        } else {
            AppNavigator.shareAppWithDownloadUrl(context);
        }

    }
    private void setQrImage(ImageView imageView, String url) {
        // Encodes the URL into a square bitmap 120dp on each side, converted to pixels.
        Bitmap bmp = QrCodeUtils.createQrCode(url, DisplayUtils.dp2px(120.0F), DisplayUtils.dp2px(120.0F), null);
        imageView.setImageBitmap(bmp);
    }

    public NotInstalledDialog setTipText(String tipText) {
        // Null or empty text keeps the layout's default title.
        if (!TextUtils.isEmpty(tipText)) {
            if (titleText != null) {
                titleText.setText(tipText);
            }
        }
        return this;
    }

    public NotInstalledDialog setListener(NotInstallListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_ok:{
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            }
            case R.id.bt_location:{
                if (listener != null) {
                    listener.onLocation();
                }
                break;
            }
            case R.id.btShare:
                shareApp();
                break;
        }
        // Reached for all three buttons, so the dialog closes once the callback has run or sharing
        // has started.
        dismiss();
    }

    public interface NotInstallListener{
        void onLocation();
        void onCancel();
    }
}
