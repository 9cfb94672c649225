/*
 * Asks for the password before deleting the account, showing the inherited progress spinner while
 * the request runs. A tap on the confirm button passes the trimmed password to
 * AccountHelper.deleteUser. The outcome comes back as a DeleteUserEvent over EventBus on the main
 * thread, which this dialog receives only while attached to a window. Success shows a toast, tells
 * the LogoutListener and closes; failure shows the returned message and leaves the dialog open for
 * another try.
 */
package com.elnorex.phonelocation.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.AccountHelper;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.util.ScreenUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LogoutDialog extends LoadingDialog implements View.OnClickListener {

    private Context context;

    private EditText passwordInput;

    private LogoutListener listener;

    public LogoutDialog(@NonNull Context context) {
        super(context, R.style.myDialogTheme);

        this.context = context;

        initView();
    }

    private void initView() {

        setCanceledOnTouchOutside(false);

        setContentView(R.layout.dialog_logout);

        Window window = getWindow();
        WindowManager.LayoutParams lp = null;
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            lp = window.getAttributes();
        }

        if (lp != null) {
            // Width is 90% of the screen width, truncated to an int, so a width of 1080 gives 972;
            // the height is left as it is.
            double width = ScreenUtils.getScreenWidth(context);
            lp.width = (int) (width * 0.9);
            window.setAttributes(lp);
        }

        passwordInput = findViewById(R.id.etName);

        findViewById(R.id.tvLogin).setOnClickListener(this);

        findViewById(R.id.tvClose).setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
    }

    private void attemptLogout(String password) {

        // Because onClick trims the input, a password of only spaces also ends here, and no
        // request is sent.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("");
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();

        AccountHelper.deleteUser(password);
    }

    public LogoutDialog setListener(LogoutListener listener) {
        this.listener = listener;
        return this;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUserEvent(DeleteUserEvent data) {

        // Closes the spinner before any check, so it also goes away when the event is null.
        dismissProgress();

        if (data == null) {
            return;
        }

        if (!data.isSuccess()) {
            // String concatenation turns a null message into the text null instead of passing null
            // to the toast.
            Toast.makeText(context, "" + data.getMsg(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
            if (listener != null) {
                listener.onLogoutSuccess();
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:
            case R.id.tvClose:
                dismiss();
                break;
            case R.id.tvLogin:
                String password = passwordInput.getText().toString().trim();
                attemptLogout(password);
                break;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids registering twice when the dialog is attached again, since EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow, so a detached dialog stops receiving
        // delete results.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
    }

    public interface LogoutListener {

        void onLogoutSuccess();
    }
}
