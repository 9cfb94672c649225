/*
 * Sends a friend request for a phone number and shows the server's reply. The Add button and the
 * commit menu item both check the input and call FriendApi.requestFriend. The reply arrives as an
 * ApiResponse event on the main thread and is handled by requestFriend. The EventBus registration
 * in initViews is undone in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendActivity extends BaseActivity {

	private TextView notInstalledTip;

	private AppCompatEditText friendPhoneInput;

	private AppCompatEditText friendNameInput;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected void initViews() {
		// Registration must come before any request is sent, or the ApiResponse reply would not
		// reach requestFriend.
		EventBus.getDefault().register(this);
		showBackButton();
		setTitle("添加朋友");

		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");

		// The activity is the click listener itself; onClick calls super.onClick first so
		// BaseActivity still handles its own clicks.
		findViewById(R.id.btAdd).setOnClickListener(this);

		notInstalledTip = (TextView) findViewById(R.id.tvNotInstall);

		friendPhoneInput = (AppCompatEditText) findViewById(R.id.etPhone);
		friendNameInput = (AppCompatEditText) findViewById(R.id.etName);
		friendPhoneInput.setText(phone);
		// When a number arrives through the "phone" extra, focus moves straight to the remark
		// field; a missing extra leaves the phone field empty.
		if (!TextUtils.isEmpty(phone)) {
			friendNameInput.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btAdd) {
			// Checks run in order (empty, then the PhoneNumberUtils format check, then the
			// logged-in user's own name), and each failure toasts and returns before any request.
			String friendPhone = friendPhoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(friendPhone)) {
				ToastUtils.show(this, "请输入朋友手机号码");
				return;
			}
			if (!PhoneNumberUtils.isPhoneNumber(friendPhone)) {
				ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
				return;
			}


			// 判断这个电话号码是不是自己
			if (friendPhone.equals(CacheUtils.getLoginData().getUserName())) {
				ToastUtils.show(this, "不能添加自己为好友");
				return;
			}
			// The remark is trimmed and sent even when empty.
			FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(friendPhone)
				.setFriendRemark(friendNameInput.getText().toString().trim()));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Applies the same empty and format checks as the Add button; every path still returns the
		// result of the super call.
		if (item.getItemId() == R.id.menu_commit) {
			String friendPhone = friendPhoneInput.getText().toString().trim();
			if (TextUtils.isEmpty(friendPhone)) {
				ToastUtils.show(this, "请输入朋友手机号码");
				return super.onOptionsItemSelected(item);
			}
			if (!PhoneNumberUtils.isPhoneNumber(friendPhone)) {
				ToastUtils.show(this, getString(R.string.username_only_input_phone_number));
				return super.onOptionsItemSelected(item);
			}
			FriendApi.requestFriend(new RequestFriendDto().setOtherUserName(friendPhone)
				.setFriendRemark(friendNameInput.getText().toString().trim()));
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * EventBus delivers by event type, so while this activity is registered every ApiResponse
	 * posted on the default bus comes here.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void requestFriend(ApiResponse response) {
		// Code 101 only shows the tvNotInstall tip. Any other code hides it and toasts either the
		// success text or the server message. Only a successful response closes the screen.
		if (response.getCode() == 101) {
			notInstalledTip.setVisibility(View.VISIBLE);
		} else {
			notInstalledTip.setVisibility(View.INVISIBLE);
			Toast.makeText(activity, response.success() ? "发送请求成功，请稍后刷新好友列表" : response.getMessage(), Toast.LENGTH_LONG).show();
			if (response.success()) {
				this.finish();
			}
		}
	}
}
