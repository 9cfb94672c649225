/*
 * Shows one friend's live location and track as two tabs in fragment_container. initViews reads
 * the friend's name from the "extra_bean" extra, wires every button to onClick and opens the
 * location tab. switchTab swaps the fragment and restyles the two tab buttons. The panorama
 * button, visible only on the location tab, opens PanoramaActivity at the location fragment's
 * current location.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.fragment.HistoryFragment;
import com.elnorex.phonelocation.fragment.LocationFragment;
import com.elnorex.phonelocation.util.ToastUtils;

public class LocationActivity extends BaseActivity {
    private FragmentManager fragmentManager;
    /**
     * A fresh transaction is begun on each switch, since a committed one cannot be reused.
     */
    private FragmentTransaction transaction;
    private Button historyButton, locationButton, panoramaButton;
    private ImageView backButton;
    private String friendName;
    private LocationFragment locationFragment;
    private HistoryFragment historyFragment;
    /**
     * Fragments are made on first use and reused afterwards, so each keeps its state across
     * switches.
     */
    private void switchTab(String tab) {
        transaction = fragmentManager.beginTransaction();
        switch (tab) {
            case "定位":
                if (locationFragment == null) {
                    locationFragment = LocationFragment.newInstance(friendName);
                }
                transaction.replace(R.id.fragment_container, locationFragment);
                locationButton.setBackground(getResources().getDrawable(R.drawable.button_click_background3));
                historyButton.setBackground(getResources().getDrawable(R.drawable.phone_location_button_default_background));
                locationButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                historyButton.setTextColor(getResources().getColor(R.color.ad_prefix_white));
                panoramaButton.setVisibility(View.VISIBLE);
                break;
            case "轨迹":
                if (historyFragment == null) {
                    // Needs locationFragment, which initViews always creates first by opening the
                    // location tab. The history fragment gets the location as it stands at the
                    // first switch; later switches reuse that fragment.
                    historyFragment = HistoryFragment.newInstance(friendName, locationFragment.getLocation());
                }
                transaction.replace(R.id.fragment_container, historyFragment);
                locationButton.setBackground(getResources().getDrawable(R.drawable.frient_location_button_default_background));
                historyButton.setBackground(getResources().getDrawable(R.drawable.phone_location_button_check_background));
                locationButton.setTextColor(getResources().getColor(R.color.ad_prefix_white));
                historyButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                panoramaButton.setVisibility(View.GONE);
                break;
            // An unknown tab name commits an empty transaction.
            default:
        }
        // commitAllowingStateLoss lets the switch go through even after the activity's state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }

    public static void launch(Context context, String phoneNumber) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", phoneNumber);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        if (getIntent() != null) {
            friendName = getIntent().getStringExtra("extra_bean");
        }
        fragmentManager = getSupportFragmentManager();
        // This layout has its own ivBack, handled in onClick, instead of the base toolbar's back
        // layout.
        backButton = (ImageView) findViewById(R.id.ivBack);
        locationButton = (Button) findViewById(R.id.btLocation);
        historyButton = (Button) findViewById(R.id.btHistory);
        panoramaButton = (Button) findViewById(R.id.btPanorama);
        historyButton.setOnClickListener(this);
        locationButton.setOnClickListener(this);
        panoramaButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        switchTab("定位");
    }

    @Override
    public void onClick(View view) {
        // super.onClick is the base class's empty handler.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btHistory:
                switchTab("轨迹");
                break;
            case R.id.btLocation:
                switchTab("定位");
                break;
            case R.id.btPanorama:
                // Without a known location, a toast is shown in place of the panorama.
                if (locationFragment.getLocation() != null) {
                    PanoramaActivity.start(this, locationFragment.getLocation());
                } else {
                    ToastUtils.show(this, "该好友暂未使用定位");
                }
                break;
            case R.id.ivBack:
                this.finish();
                break;
            default:
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_location;
    }

}
