/*
 * Shows the about screen: a fixed title, the icon chosen by AppConfig, and the installed version
 * name prefixed with "V".
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.util.AppConfig;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Queries the package manager with no flags; an unknown package name throws, which the
	 * declared Exception lets the caller handle.
	 */
	private String getVersionName(Context context, String packageName) throws Exception {
		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		return packageInfo.versionName;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	protected void initViews() {
		showBackButton();
		setTitle("关于我们");
		TextView textView = (TextView) findViewById(R.id.tvVersionName);
		ImageView iconImage = (ImageView) findViewById(android.support.v4.R.id.icon);
		iconImage.setImageResource(AppConfig.getAppIcon());
		// If the lookup fails, the failure is printed and the version text stays as the layout set
		// it.
		try {
			textView.setText("V" + getVersionName(this, this.getPackageName()));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
