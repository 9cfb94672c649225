/*
 * Shows a centred consent dialog that greets the user by the app's label, links to the privacy
 * policy and user agreement pages, and reports accept or decline through a PrivacyListener. The
 * two text links open ProtocolActivity and leave the dialog showing, so only the two action
 * buttons close it.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    private Context context;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);
        this.context = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_privacy);
        // Disables both back-key and outside-touch dismissal, forcing an explicit open or close
        // choice.
        setCancelable(false);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER); //此处可以设置dialog显示的位置为居中
            lp = window.getAttributes(); //获取对话框当前的参数值
        }

        if (lp != null) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 90 percent of the display width, for example 1080 px becomes 972 px. The height
            // keeps the window's existing value.
            lp.width = (int)(dm.widthPixels * 0.9);
            window.setAttributes(lp);
        }

        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        findViewById(R.id.tvUserAgreement).setOnClickListener(this);
        findViewById(R.id.btOpen).setOnClickListener(this);
        findViewById(R.id.btClose).setOnClickListener(this);
        TextView tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome.setText("欢迎您使用" + getAppName());
    }
    /**
     * Reads the label the system shows for this package. If the lookup throws
     * NameNotFoundException, the trace is printed and an empty string is returned, so the greeting
     * then ends without a name.
     */
    public String getAppName() {
        String appName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            appName = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA));
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }
    private PrivacyListener listener;

    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvPrivacy:{
                // Link clicks do not dismiss, so the dialog is still there when the user comes
                // back from the opened page.
                ProtocolActivity.start(context, "隐私政策");
                break;
            }
            case R.id.tvUserAgreement:{
                ProtocolActivity.start(context, "用户协议");
                break;
            }
            case R.id.btOpen:{
                if (listener != null) {
                    listener.onOpen();
                }
                dismiss();
                break;
            }
            case R.id.btClose:{
                if (listener != null) {
                    listener.onClose();
                }
                dismiss();
                break;
            }
        }
    }

    public interface PrivacyListener {
        void onOpen();
        void onClose();
    }
}
