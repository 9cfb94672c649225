/*
 * Settings screen that only adds a back button and title and puts SettingFragment into
 * fragment_container.
 */
package com.elnorex.phonelocation.activity;

import android.view.View;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.fragment.SettingFragment;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    @Override
    protected void initViews() {
        showBackButton();
        setTitle("设置");

        // replace swaps out any fragment already in the container instead of stacking another, and
        // commitAllowingStateLoss commits even after the state has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SettingFragment())
                .commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }
}
