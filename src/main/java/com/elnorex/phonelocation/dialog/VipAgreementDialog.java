/*
 * Bottom-anchored, full-width confirmation for the membership agreement, with cancel, agreement
 * and confirm buttons. The content view is inflated in the constructor but attached in onCreate,
 * which runs when the dialog is first shown, so setOnConfirmClickListener can wire the confirm
 * button before show. Cancel closes the dialog, while the agreement link opens ProtocolActivity
 * and leaves the dialog open.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;

public class VipAgreementDialog extends Dialog {

    private View contentView;

    private TextView confirmButton;

    public VipAgreementDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);

        initView();
    }

    private void initView() {

        // Inflated without a parent, so the root's layout size is not applied; onCreate sets the
        // width and height on the window instead.
        contentView = getLayoutInflater().inflate(R.layout.dialog_vip_agreement_confirm, null);

        TextView textView = contentView.findViewById(R.id.tvTitle);
        confirmButton = contentView.findViewById(R.id.tvConfirm);

        contentView.findViewById(R.id.tvCancel).setOnClickListener(this::onCancelClick);
        TextView protocolButton = contentView.findViewById(R.id.tvProtocol);

        protocolButton.setOnClickListener(this::onProtocolClick);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onProtocolClick(View view) {
        ProtocolActivity.start(getContext(), "会员服务协议");
    }

    /**
     * Dismisses first, so the caller's listener runs with the dialog already closed.
     */
    private void dismissAndDispatch(View.OnClickListener listener, View view) {
        dismiss();
        listener.onClick(view);
    }

    public VipAgreementDialog setOnConfirmClickListener(View.OnClickListener listener) {
        // Until this is called, the confirm button has no listener of its own.
        confirmButton.setOnClickListener(v -> dismissAndDispatch(listener, v));
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(contentView);

        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            lp = window.getAttributes();
        }
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
