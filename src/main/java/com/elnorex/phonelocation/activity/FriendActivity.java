/*
 * Hosts a FriendFragment below a titled toolbar with a back button, handing it the string launch
 * put in the "extra_bean" extra.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.fragment.FriendFragment;

public class FriendActivity extends BaseActivity implements View.OnClickListener {

    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, FriendActivity.class);
        intent.putExtra("extra_bean", phone);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        showBackButton();
        setTitle("我的朋友");
        String extra = getIntent().getStringExtra("extra_bean");
        // commitAllowingStateLoss lets the replace go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                FriendFragment.newInstance(extra)).commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        // Borrows activity_setting, whose fragment_container holds the fragment.
        return R.layout.activity_setting;
    }

}
