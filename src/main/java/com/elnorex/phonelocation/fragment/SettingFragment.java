/*
 * Drives the settings screen: it shows the account name, support QQ, app version and VIP icon, and
 * stores the save-history checkbox in preferences. The track switch reflects the server's
 * location-sharing flag. It is fetched on a worker thread when the view is created and changed
 * through a second worker request. Both results come back to the UI thread, where trackEnabled and
 * the switch change only on a successful reply. Both logout paths end in the same steps: push
 * logout, finish all activities, blank the stored credentials, reset the first-location flag and
 * open the login screen.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.LogoutDialog;
import com.elnorex.phonelocation.help.MemberPrivileges;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class SettingFragment extends BaseFragment {

    private TextView trackStateText;
    private ImageView trackSwitch;
    private TextView logoutText;
    private ImageView vipIcon;
    private RelativeLayout protocolLayout;
    private RelativeLayout yinsiLayout;
    private RelativeLayout aboutLayout;
    private AppCompatCheckBox radioButton;
    /**
     * Starts true until the server reply arrives. After that it changes only on a successful fetch
     * or toggle.
     */
    private boolean trackEnabled = true;

    public void initViews(View view) {
        trackStateText = (TextView) view.findViewById(R.id.tvTrackState);
        trackSwitch = (ImageView) view.findViewById(R.id.ivTrackSwitch);
        radioButton = (AppCompatCheckBox) view.findViewById(R.id.radioButton);
        protocolLayout = (RelativeLayout) view.findViewById(R.id.protocolRelative);
        aboutLayout = (RelativeLayout) view.findViewById(R.id.aboutRelative);
        yinsiLayout = (RelativeLayout) view.findViewById(R.id.yinsiRelative);
        vipIcon = (ImageView) view.findViewById(R.id.ivVIP);
        logoutText = view.findViewById(R.id.tvLogout);
        this.protocolLayout.setOnClickListener(this);
        this.aboutLayout.setOnClickListener(this);
        this.logoutText.setOnClickListener(this);
        this.yinsiLayout.setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);
        this.trackSwitch.setOnClickListener(this);
        TextView textView = view.findViewById(R.id.tvQQ);
        textView.setText(AppConfig.getConfig("KEFU_QQ"));
        TextView name = view.findViewById(R.id.tvName);
        // The shown name comes from the cached user-password record, not from the login data used
        // for the track query.
        name.setText(CacheUtils.getUserPassword().getUserName());
        TextView version = view.findViewById(R.id.tvVersion);
        version.setText(AppConfig.getVersionName());
        // The coloured icon shows when the LOCATION feature is usable or the city charge is
        // inactive. Example: charge active and feature not usable gives the grey icon.
        vipIcon.setImageDrawable(CacheUtils.canUse(FeatureEnum.LOCATION) || !MemberPrivileges.isCityChargeActive() ? getResources().getDrawable(R.drawable.ic_vip) : getResources().getDrawable(R.drawable.ic_vip_n));
        // The icon is visible only while the city charge is active, so the grey variant is the
        // only other case that can be seen.
        vipIcon.setVisibility(MemberPrivileges.isCityChargeActive() ? View.VISIBLE : View.INVISIBLE);
        // Every change writes "is_save_history"; the checkbox's starting state is not read from
        // preferences here.
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharePreferenceUtils.put("is_save_history", isChecked);
        });
    }

    private void showLogoutDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(context, "退出", "确定退出登录？", "退出");
        builder.setNegativeText("取消");
        builder.setCallback(new CommonDialog.ButtonCallback() {
            @Override
            public void onPositive() {
                // Same sequence as the LogoutDialog path in onClick. Blanking the credentials and
                // setting IS_FIRST_LOCATION happen before the login screen starts.
                JPushHelper.getInstance().logout();
                MyApplication.finishAllActivities();
                CacheUtils.setUserNamePassword("", "");
                SharePreferenceUtils.put("IS_FIRST_LOCATION", Boolean.TRUE);
                startActivity(new Intent(context, LoginActivity.class));
            }

            @Override
            public void onNegative() {

            }
        });

        builder.show(true);
    }

    private void fetchTrackState() {
        showLoading();
        // Loading is shown on the UI thread, then the blocking service call runs on a new thread.
        new Thread(this::queryTrackState).start();
    }

    private void updateTrackState(boolean isOpen) {
        showLoading();
        new Thread(
                () -> pushTrackState(isOpen)
        ).start();
    }

    private void refreshTrackUi() {
        trackSwitch.setImageResource(trackEnabled ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        trackStateText.setText(trackEnabled ? "轨迹开启" : "轨迹关闭");
    }

    /**
     * A null response gets a generic retry toast and a failure shows the server's message. Only
     * success copies the flag and redraws the switch.
     */
    private void onTrackStateLoaded(DataResponse<Boolean> response) {
        dismissLoading();
        if (response == null) {
            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        } else if (!response.success()) {
            Toast.makeText(context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            trackEnabled = response.getData();
            refreshTrackUi();
        }
    }

    private void onTrackStateChanged(ApiResponse response) {
        dismissLoading();
        if (response == null) {
            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        } else if (!response.success()) {
            Toast.makeText(context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            // The state is flipped rather than set from isOpen. This matches because onClick only
            // ever asks for the opposite of the current trackEnabled.
            trackEnabled = !trackEnabled;
            refreshTrackUi();
        }
    }

    private void queryTrackState() {
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class).
                isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
        // Views may only be updated on the UI thread, so the result is posted back while the
        // fragment is still attached.
        FragmentActivity activity = getActivity();
        // When the fragment is detached, getActivity() is null and the result is dropped.
        if (activity != null) {
            activity.runOnUiThread(
                    () -> onTrackStateLoaded(response)
            );
        }
    }

    private void pushTrackState(boolean isOpen) {
        ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).
                setShareMyLocation(new SetSharingLocationDto(isOpen));
        // Same hand-off as queryTrackState: the result is posted to the UI thread only while an
        // activity is attached.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(
                    () -> onTrackStateChanged(response)
            );
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivTrackSwitch:
                // Turning tracking off needs confirmation in a dialog, because friends then lose
                // sight of this user's position. Turning it on is sent at once.
                if (trackEnabled) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(context, "",
                            "是否关闭轨迹数据？\n关闭后，你的好友将不能查看你的位置信息", "是");
                    builder.setNegativeText("否");
                    builder.setCallback(new CommonDialog.EmptyButtonCallback() {
                        @Override
                        public void onPositive() {
                            updateTrackState(false);
                        }
                    });
                    builder.show(true);
                } else {
                    updateTrackState(true);
                }
                break;
            case R.id.logout:
                // A second logout path. Its success callback repeats the cleanup in
                // showLogoutDialog step for step.
                LogoutDialog logoutDialog = new LogoutDialog(requireActivity());
                logoutDialog.setListener(new LogoutDialog.LogoutListener() {
                    @Override
                    public void onLogoutSuccess() {
                        JPushHelper.getInstance().logout();
                        MyApplication.finishAllActivities();
                        CacheUtils.setUserNamePassword("", "");
                        SharePreferenceUtils.put("IS_FIRST_LOCATION", Boolean.TRUE);
                        startActivity(new Intent(context, LoginActivity.class));
                    }
                });
                logoutDialog.show();
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
            case R.id.tvLogout:
                showLogoutDialog();
                break;
            case R.id.yinsiRelative:
                // ProtocolActivity is reused for the privacy policy, told apart only by the
                // "title" extra.
                Intent protocolIntent = new Intent(context, ProtocolActivity.class);
                protocolIntent.putExtra("title", "隐私政策");
                startActivity(protocolIntent);
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initViews(view);
        // Runs after initViews, because the reply's refreshTrackUi needs trackSwitch and
        // trackStateText.
        fetchTrackState();
        return view;
    }
}
