/*
 * Centered 280 dp notice with a title, tip text, an OK button and a share button, which outside
 * touches cannot dismiss. OK calls the ConfirmListener when one is set, share starts the app's
 * share flow, and either click then dismisses the dialog. The view is built in the constructor, so
 * the text setters can be chained right after construction.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.util.AppNavigator;
import com.elnorex.phonelocation.util.DisplayUtils;

public class FirstFreeTipsDialog extends Dialog implements View.OnClickListener {

    private TextView okButton;

    TextView titleView;

    private Context context;

    private ConfirmListener listener;

    /**
     * Chooses the share route in doShare: null or empty means a plain app share, any other value a
     * share that carries the download link.
     */
    private String shareTarget;

    private TextView tipsView;

    public FirstFreeTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);

        this.context = context;

        initView();
    }

    private void initView() {

        setContentView(R.layout.dialog_first_free_tips);

        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }

        if (lp != null) {
            lp.width = DisplayUtils.dp2px(280.0F);
            lp.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        titleView = findViewById(R.id.text1);
        tipsView = findViewById(R.id.tvTips2);

        okButton = findViewById(R.id.bt_ok);

        okButton.setOnClickListener(this);

        findViewById(R.id.btShare).setOnClickListener(this);
    }

    private void doShare() {

        // The target's value itself is not passed on; only whether it is empty decides which
        // AppNavigator call runs.
        if (TextUtils.isEmpty(shareTarget)) {
            AppNavigator.shareApp(context);
        } else {
            AppNavigator.shareAppWithDownloadUrl(context);
        }
    }

    public FirstFreeTipsDialog setTitleText(String text) {
        // Empty text or a missing view leaves the layout's own text in place; setOkText and
        // setTipsText follow the same rule.
        if (!TextUtils.isEmpty(text) && titleView != null) {
            titleView.setText(text);
        }
        return this;
    }

    public FirstFreeTipsDialog setOkText(String okText) {
        if (!TextUtils.isEmpty(okText) && okButton != null) {
            okButton.setText(okText);
        }
        return this;
    }

    public FirstFreeTipsDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public FirstFreeTipsDialog setTipsText(String tipsText) {
        if (!TextUtils.isEmpty(tipsText) && tipsView != null) {
            tipsView.setText(tipsText);
        }

        return this;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bt_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.btShare:
                doShare();
                break;
        }
        // Placed after the switch so every click closes the dialog, with the listener or share
        // call made first.
        dismiss();
    }

    public interface ConfirmListener {

        void onConfirm();
    }
}
