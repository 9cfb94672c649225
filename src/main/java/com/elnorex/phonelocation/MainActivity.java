/*
 * Runs the main screen, which shows an initialization tip until data setup has run and the home
 * fragment afterwards. On creation it shows a dialog when location permission is needed and not
 * yet recorded in preferences; otherwise it shows the home fragment at once. Accepting the dialog
 * initializes the SDKs through MyApplication and then shows the fragment. A non-null homeFragment
 * marks that setup has happened, and the dialog and the right toolbar button branch on it. The
 * activity subscribes to EventBus in onCreate and unsubscribes in onDestroy, handling
 * friend-request lists and expired-login events on the main thread.
 */
package com.elnorex.phonelocation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.RequestListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

public class MainActivity extends BaseActivity {
    private ImageView leftButton, rightButton;
    private HomeFragment homeFragment;
    private FrameLayout fragmentContainer;
    private TextView titleView;
    private View initTipView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Callback run once setup is confirmed or already done.
     */
    interface OnConfirmListener {
        void onConfirm();
    }
    /**
     * When the home fragment already exists, the listener runs at once and no dialog appears.
     */
    private void showPermissionDialog(final OnConfirmListener listener) {
        if(homeFragment!=null){
            if(listener!=null){
                listener.onConfirm();
            }
            return;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(activity,"温馨提示","功能需数据初始化，是否初始化数据并请求权限","是");
        builder.setNegativeText("否");
        builder.setCallback(new CommonDialog.EmptyButtonCallback() {
            @Override
            public void onPositive() {
                super.onPositive();
                // Setup comes before the listener, so anything the listener does finds the home
                // fragment in place.
                initSdks();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.show(false);
    }

    private void initSdks() {
        MyApplication.initSdks(getApplicationContext());
        showHomeFragment();
    }

    private void onInitClick(View view) {
        showPermissionDialog(null);
    }

    /**
     * The Handler is created on the main thread, so AppStartup.start runs there three seconds
     * later; each showHomeFragment call schedules one more run.
     */
    private void scheduleInit() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppStartup.start(getApplicationContext());
            }
        }, 3000);
    }

    private void showHomeFragment() {
        fragmentContainer.setVisibility(View.VISIBLE);
        // Swaps the tip for the fragment container.
        initTipView.setVisibility(View.GONE);
        scheduleInit();
        FragmentManager fragmentManager= getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
        // Assigning homeFragment is what later checks test to know that setup is done.
        homeFragment=new HomeFragment();
        fragmentTransaction.replace(R.id.fragment_container,homeFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved, as
        // can happen when a dialog button is pressed late.
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.toolbar_title);
        leftButton = (ImageView) findViewById(R.id.ivLeft);
        rightButton = (ImageView) findViewById(R.id.ivRight);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back sends the task to the background instead of finishing the activity.
        moveTaskToBack(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivLeft://跳转设置页
                Intent intentSetting = new Intent(this, SettingActivity.class);
                startActivity(intentSetting);
                break;
            case R.id.ivRight:
                // Before the data is initialized there is no home screen, so the dialog asks again.
                if (homeFragment == null) {
                    showPermissionDialog(null);
                    break;
                }
                // openFriendList is passed as the callback of the fragment's location permission
                // check.
                homeFragment.checkLocationPermission(()->openFriendList());
                break;
        }
    }

    private void openFriendList() {
        Intent intent = new Intent(this, FriendActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // initViews must run first because it assigns titleView.
        initViews();
        titleView.setText(AppConfig.getAppName());
        // These views must be found before showHomeFragment, which changes their visibility.
        fragmentContainer= (FrameLayout) findViewById(R.id.fragment_container);
        initTipView = findViewById(R.id.llInitTip);
        findViewById(R.id.tvInit).setOnClickListener(view -> onInitClick(view));
        // The stored flag comes back as Object and is cast; it defaults to false when unset.
        if(PermissionUtils.needsLocationPermission()
                && !(Boolean)SharePreferenceUtils.get("IS_GET_LOCATION_PERMISSION",false)){
            showPermissionDialog(null);
        }else{
            showHomeFragment();
        }
        // The friend list query is sent two seconds after creation, whether or not setup has run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FriendApi.queryFriendList(new FriendListDto().setPageIndex(pageIndex));
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(RequestListEvent event) {
        if (event == null) {
            return;
        }
        List<JPushBean> jPushBeanList = event.getjPushBeanList();
        // Null or empty lists are ignored. Otherwise the list is kept, the cursor is reset to its
        // first entry and that request is shown.
        if (jPushBeanList != null && jPushBeanList.size() > 0) {
            friendRequests = jPushBeanList;
            requestIndex = 0;
            totalPages = event.getTotalPage();
            showFriendRequestDialog(friendRequests.get(requestIndex));
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        // Only shows a toast telling the user to exit and log in again.
        Toast.makeText(MainActivity.this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }
}
