/*
 * Shows a full-width bottom sheet where the user enters a friend's name and phone number, and
 * pressing the add button hands both strings to an AddFriendListener. The caller builds the
 * dialog, chains setListener and, if wanted, setPhone, then shows it. The dialog never dismisses
 * itself after a successful add, so closing it is left to the listener, the back key or a tap
 * outside.
 */
package com.elnorex.phonelocation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;

public class AddFriendDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView notInstallText;
    private AppCompatEditText nameEdit, phoneEdit;

    public AddFriendDialog(@NonNull Context context) {
        super(context, R.style.BottomDialog);
        this.context = context;
        initView();
    }

    private void initView() {

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_add_friend);
        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.BottomDialog_Animation);
            lp = window.getAttributes();
        }
        if (lp != null) {
            // Width is the full display width in pixels, so with bottom gravity the sheet spans
            // edge to edge, while its height wraps the layout.
            lp.width = context.getResources().getDisplayMetrics().widthPixels;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        findViewById(R.id.btn_add).setOnClickListener(this);
        nameEdit = findViewById(R.id.et_name);
        phoneEdit = findViewById(R.id.et_phone);
        notInstallText = findViewById(R.id.tvNotInstall);
    }
    public void setNotInstallVisible(boolean visible) {
        if (notInstallText != null) {
            // INVISIBLE rather than GONE keeps the hint's space in the layout, so toggling it does
            // not shift the fields below.
            notInstallText.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
    private AddFriendListener listener;

    public AddFriendDialog setListener(AddFriendListener listener) {
        this.listener = listener;
        return this;
    }

    public AddFriendDialog setPhone(String phone) {
        // A null or empty phone leaves whatever is already in the field untouched.
        if (phoneEdit != null && !TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        return this;
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add) {
            String name = nameEdit.getText().toString();
            String phone = phoneEdit.getText().toString();
            // Only the phone is required, and an empty name is passed on as an empty string. On an
            // empty phone the error is shown on the field and the listener is not called.
            if (TextUtils.isEmpty(phone)) {
                phoneEdit.setError("请输入朋友手机号码");
                return;
            }
            if (listener != null) {
                listener.onAddFriend(name, phone);
            }
        }
    }

    public interface AddFriendListener {
        void onAddFriend(String name, String phone);
    }
}
