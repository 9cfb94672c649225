/*
 * Login screen that validates the phone-number account and password, then signs in through
 * AccountHelper. On start it loads the cached account and password into the fields, and when both
 * are present it runs the same validation as the login button, so a stored login goes through
 * without a tap. submitLogin shows a loading dialog and calls AccountHelper.login. The answer
 * comes back later as a LoginResponseBean event that loginEventBus receives on the main thread.
 * The EventBus registration made in initViews is removed in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.session.AccountHelper;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class LoginActivity extends BaseActivity {
    private EditText accountEdt, pwdEdt;
    private TextView loginBtn, registerBtn, protocolText;
    private CheckBox rememberCheckBox;
    private String username;
    private String password;

    /**
     * @desc: 填充账号密码
     */
    private void fillSavedCredentials() {
        // Reads the cached pair; the values end up in the edit texts, and attemptLogin reads them
        // back from there.
        username= CacheUtils.getUserPassword().getUserName();
        password= CacheUtils.getUserPassword().getPassword();
        accountEdt.setText(username);
        pwdEdt.setText(password);
        // Both values must be non-empty to try an automatic login. It still needs the agreement
        // checkbox checked, or attemptLogin stops with its toast.
        boolean logged = !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
        if (logged) {
            attemptLogin();
        }
    }

    /**
     * @desc: 绑定视图点击事件
     */
    private void bindViews() {
        accountEdt = (EditText) findViewById(R.id.account_edt);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        loginBtn = (TextView) findViewById(R.id.login);
        protocolText =  findViewById(R.id.tvProtocol);
        registerBtn = (TextView) findViewById(R.id.register);
        rememberCheckBox =  findViewById(R.id.checkbox);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        loginBtn.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
        protocolText.setOnClickListener(this);
    }

    /**
     * @desc: 登录提交
     */
    private void submitLogin() {
        showDefaultLoading();
        AccountHelper.login(username, password);
    }

    /**
     * @desc: 登录检验
     */
    private void attemptLogin() {
        // Checks run in order, and the first failure shows its toast and stops. The username must
        // be non-empty, at least 6 characters and pass isPhoneNumber. The password must be 6 to 16
        // characters after trimming. The agreement checkbox is checked last.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
            return;
        }
        // Overwrites the fields with the trimmed text, so submitLogin sends exactly what passed
        // the checks below.
        username = accountEdt.getText().toString().trim();
        password = pwdEdt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.password_not_null));
            return;
        }
        if (username.length() < 6) {
            ToastUtils.show(this, getString(R.string.username_length_not_short_six));
            return;
        }

        if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (!PhoneNumberUtils.isPhoneNumber(username)) {
            ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (!PhoneNumberUtils.isOnlyCharAndNumber(password)) {
            ToastUtils.show(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (!rememberCheckBox.isChecked()) {
            ToastUtils.show(this, "请阅读并勾选《隐私政策》及《用户协议》");
            return;
        }
        submitLogin();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        // Registers before fillSavedCredentials at the end of this method, because that call may
        // already submit a login whose response arrives as an event.
        EventBus.getDefault().register(this);
        setTitle(AppConfig.getAppName());
        ImageView ivIcon= findViewById(R.id.ivIcon);
        ivIcon.setImageResource(AppConfig.getAppIcon());
        // Must run before fillSavedCredentials, which writes to the edit texts and reads the
        // checkbox found here.
        bindViews();
        fillSavedCredentials();
        // SDKs are initialized here only when location permission is not needed, or when the
        // stored IS_GET_LOCATION_PERMISSION flag is true; otherwise this screen skips it.
        if (!PermissionUtils.needsLocationPermission() || (Boolean) SharePreferenceUtils.get("IS_GET_LOCATION_PERMISSION", false)) {
            MyApplication.initSdks(getApplicationContext());
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean userLoginBean) {
        // Success is the result code string "0". A null head shows nothing, but the loading dialog
        // is still dismissed below.
        if (userLoginBean.getHead() != null && "0".equals(userLoginBean.getHead().getResultCode())) {
            // 登录成功
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else if (userLoginBean.getHead() != null) {
            ToastUtils.show(LoginActivity.this, userLoginBean.getHead().getResultMsg());
            // Only on this exact server message is the password field cleared; the account stays,
            // so the user can retype just the password.
            if("用户名或密码错误".equals(userLoginBean.getHead().getResultMsg())){
                pwdEdt.setText(null);
            }
        }
        // Runs on every path, closing the dialog that submitLogin opened.
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register:
                Intent intentRegister = new Intent(this, RegisterActivity.class);
                startActivity(intentRegister);
                break;
            case R.id.login:
                attemptLogin();
                break;
            case R.id.tvPrivacy:
                Intent intentProt = new Intent(this, ProtocolActivity.class);
                // The privacy link passes a "title" extra, while the protocol link below passes
                // none.
                intentProt.putExtra("title", "隐私政策");
                startActivity(intentProt);
                break;
            case R.id.tvProtocol:
                Intent intentProt1 = new Intent(this, ProtocolActivity.class);
                startActivity(intentProt1);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
