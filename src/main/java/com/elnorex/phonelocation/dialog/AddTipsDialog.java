/*
 * Centered prompt with a title, an OK button and an optional cancel button, reporting the choice
 * to an ActionListener. The layout is built in the constructor, so the chained setters can run
 * right after construction and before show. Either button notifies the listener if one is set and
 * then dismisses the dialog.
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
import com.elnorex.phonelocation.util.DisplayUtils;

public class AddTipsDialog extends Dialog implements View.OnClickListener {

    TextView okButton;

    TextView cancelButton;

    TextView titleView;

    private ActionListener listener;

    public AddTipsDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);

        initView();
    }

    private void initView() {

        setContentView(R.layout.dialog_add_tips);

        // The window may be null, so gravity and size are set only when attributes are available;
        // the width is a fixed 280 dp converted to pixels and the height follows the content.
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = DisplayUtils.dp2px(280.0F);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        findViewById(R.id.bt_cancel).setOnClickListener(this);

        okButton = findViewById(R.id.bt_ok);
        cancelButton = findViewById(R.id.bt_cancel);

        // Cancel starts hidden and appears only once setCancelText receives non-empty text.
        cancelButton.setVisibility(View.GONE);

        titleView = findViewById(R.id.text1);

        okButton.setOnClickListener(this);
    }

    /**
     * Empty or null text hides the cancel button again, so calling this with an empty string
     * undoes an earlier call.
     */
    public AddTipsDialog setCancelText(String cancelText) {
        if(!TextUtils.isEmpty(cancelText)){
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }else {
            cancelButton.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Empty or null text keeps whatever title the layout already shows; setOkText follows the same
     * rule.
     */
    public AddTipsDialog setTitleText(String text) {
        if (!TextUtils.isEmpty(text)) {
            titleView.setText(text);
        }
        return this;
    }

    public AddTipsDialog setOkText(String okText) {
        if(!TextUtils.isEmpty(okText)){
            okButton.setText(okText);
        }
        return this;
    }

    public AddTipsDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.bt_cancel:
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
                break;
            case R.id.bt_ok:
                if (listener != null) {
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }

    public interface ActionListener {

        void onConfirm();

        void onCancel();
    }
}
