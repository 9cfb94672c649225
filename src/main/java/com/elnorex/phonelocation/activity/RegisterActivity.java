/*
 * Registration screen that checks the phone number, password, confirmation and an optional SMS
 * code, then registers through AccountApi. At startup it fetches server configs on a network
 * thread. The result comes back as a ConfigEvent on the main thread, and that decides whether the
 * verification-code row is shown and required. Config, SMS-send and register results all arrive
 * through EventBus subscribers, so the activity registers in initViews and unregisters in
 * onDestroy. After a successful send, a 90-second countdown locks the code button.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.AccountApi;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;

public class RegisterActivity extends BaseActivity {
    private TextView registerView;
    private TextView loginView;
    private TextView protocolView;
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText confirmEdit;
    /**
     * Trimmed snapshots of the inputs, written by checkInputAndRegister and later read by
     * doRegister.
     */
    private String account, password, confirmPassword;
    private CheckBox agreeCheckBox;

    private ConstraintLayout verificationLayout;
    private AppCompatEditText verificationEdit;
    private TextView verificationButton;
    /**
     * Stays false until a ConfigEvent sets it, so registration asks for no code until the config
     * reply turns codes on.
     */
    private boolean needVerification;

    private void bindViews() {
        agreeCheckBox = findViewById(R.id.checkbox);
        verificationLayout = findViewById(R.id.constraintVerification);
        verificationEdit = findViewById(R.id.etVerification);
        verificationButton = findViewById(R.id.tvVerification);
        accountEdit = findViewById(R.id.account_edt);
        pwdEdit = findViewById(R.id.pwd_edt);
        confirmEdit = findViewById(R.id.con_edt);

        registerView = findViewById(R.id.register);
        loginView = findViewById(R.id.tvNowLogin);
        protocolView = findViewById(R.id.tvProtocol);
        // The code row stays hidden until loadConfigsEvent knows whether codes are required.
        verificationLayout.setVisibility(View.GONE);

        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        registerView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        // Checks the number in the same order as registration does (non-empty first, then phone
        // format) before the loading dialog appears; sendSMSEvent dismisses that dialog.
        verificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
                    Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!PhoneNumberUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
                    ToastUtils.show(activity, getString(R.string.username_only_input_phone_number));
                    return;
                }
                showDefaultLoading();
                AccountApi.sendSmsCode(new SendSmsCodeDto(accountEdit.getText().toString().trim()));
            }
        });
    }

    /**
     * account and password must already have been filled in by checkInputAndRegister; only the
     * code is read fresh from its field here.
     */
    private void doRegister() {
        if (needVerification) {
            AccountApi.registerWithCode(account, password, verificationEdit.getText().toString().trim());
        } else {
            AccountApi.register(account, password);
        }
    }

    /**
     * The checks run in a fixed order and stop at the first failure with a single toast. For
     * example, password "abc" with an empty confirmation reports the empty confirmation before the
     * length rule is ever reached.
     */
    private void checkInputAndRegister() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "请链接网络");
            return;
        }

        account = accountEdit.getText().toString().trim();
        password = pwdEdit.getText().toString().trim();
        confirmPassword = confirmEdit.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(this, getString(R.string.username_not_null));
            return;
        }

        if (needVerification) {
            String code = verificationEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.show(this, getString(R.string.verification_code_not_null));
                return;
            }

            // The code must be exactly 4 characters after trimming; "12345" or "123" stops here.
            if (!TextUtils.isEmpty(code) && code.length() != 4) {
                ToastUtils.show(this, getString(R.string.verification_code_wrong));
                return;
            }
        }

        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(this, getString(R.string.password_not_null));
            return;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.confirm_password_not_null));
            return;
        }

        // Lengths are counted after trim, and both fields must be 6 to 16 characters long
        // inclusive: 16 characters pass, 17 are rejected, 5 are rejected.
        if (password.length() < 6) {
            ToastUtils.show(this, getString(R.string.password_length_not_short_six));
            return;
        }

        if (password.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (confirmPassword.length() < 6) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_short_six));
            return;
        }

        if (confirmPassword.length() > 16) {
            ToastUtils.show(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (!PhoneNumberUtils.isPhoneNumber(account)) {
            ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
            return;
        }

        if (PhoneNumberUtils.containsSpecialChar(password)) {
            ToastUtils.show(this, getString(R.string.password_only_input_char_and_number));
            return;
        }

        if (PhoneNumberUtils.containsSpecialChar(confirmPassword)) {
            ToastUtils.show(this, getString(R.string.confirm_password_only_input_char_and_number));
            return;
        }

        // This runs only after both fields have passed the same length and character rules, so the
        // only thing left to compare is whether they are equal.
        if (!confirmPassword.equals(password)) {
            ToastUtils.show(this, getString(R.string.password_compare_fail));
            return;
        }

        // Consent is checked last, so every input error is reported before the user is asked to
        // tick the box.
        if (!agreeCheckBox.isChecked()) {
            ToastUtils.show(this, "请阅读并勾选《隐私政策》及《用户协议》");
            return;
        }

        doRegister();
    }


    /**
     * Runs for 90 s with a tick each second. The label shows the remaining whole seconds, so 89500
     * ms shows 89. Every tick keeps the button disabled, and onFinish enables it again. Only a
     * successful sendSMSEvent starts the timer, and onDestroy cancels it so it stops touching the
     * views.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1000 * 90, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            verificationButton.setEnabled(false);
            verificationButton.setText((millisUntilFinished / 1000) + "秒后重发");
        }

        @Override
        public void onFinish() {
            verificationButton.setEnabled(true);
            verificationButton.setText("获取验证码");
        }
    };

    @Override
    protected void initViews() {
        // Registering before loadConfigs means the ConfigEvent posted from the network thread
        // already has a subscriber here.
        EventBus.getDefault().register(this);

        setTitle("注册");
        showBackButton();
        bindViews();
        loadConfigs();
    }

    /**
     * Also dismisses the loading dialog that loadConfigs shows. A null event keeps the current
     * needVerification, and the row visibility is set again either way.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loadConfigsEvent(ConfigEvent event) {
        dismissLoadingDialog();
        if (event != null) {
            needVerification = event.isNeedVerificationCode();
        }
        verificationLayout.setVisibility(needVerification ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                checkInputAndRegister();
                break;
            case R.id.tvNowLogin:
                finish();
                break;
            case R.id.tvProtocol:
                // No title extra is passed, so ProtocolActivity shows the local user agreement.
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tvPrivacy:
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean registerResponseBean) {
        // Success is the exact string "0" in the response head. Any other code shows the server's
        // message and leaves the form open so the user can retry.
        if ("0".equals(registerResponseBean.getHead().getResultCode())) {
            ToastUtils.show(this, "注册成功!");
            finish();
        } else {
            ToastUtils.show(this, registerResponseBean.getHead().getResultMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSMSEvent(SendSMSEvent event) {
        dismissLoadingDialog();
        if (event != null) {
            // Only success starts the countdown, which disables the button; a failure just shows
            // the message, and a null event enables the button again.
            if (event.isSuccess()) {
                countDownTimer.start();
            } else {
                Toast.makeText(this, "" + event.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } else {
            verificationButton.setEnabled(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    /**
     * The request runs off the main thread through AppExecutors.runNetworkIO, and its outcome
     * reaches the views only through posted events. Codes are required only when
     * need_sms_verification_code is exactly "true"; a missing key or "TRUE" counts as false.
     */
    public void loadConfigs() {
        showDefaultLoading();
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> response = HttpUtils.getInstance().getService(CommonApiService.class).configs(new BaseDto());
            if (response != null && response.success() && response.getData() != null) {
                String needCode = response.getData().get("need_sms_verification_code");
                EventBus.getDefault().post(new ConfigEvent().setNeedVerificationCode("true".equals(needCode)).setMsg(response.getMessage()));
            } else {
                // 900: token invalid
                if (response != null && 900 == response.getCode()) {
                    // A 900 code posts TokenEvent instead of ConfigEvent, and this activity has no
                    // subscriber for TokenEvent.
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new ConfigEvent());
                }
            }
        });
    }
}
