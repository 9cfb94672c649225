/*
 * Finds where a phone number belongs and shows it on a Baidu map. queryAddress resolves the
 * number's region with NumberAddressHelper, and requestGeocode sends the region's city to the
 * Baidu geocoder on a worker thread. On success the worker stores the point in the location and
 * locationHistory fields and posts message 6, which leads to showLocation. All UI changes from the
 * worker go through AddressHandler. onDestroy clears the handler and sets it to null, and the
 * worker checks for that. The "isShowAddress" extra picks the title and whether the info card is
 * shown.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.gson.Gson;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixlatia.zhaorentong.R;
import com.elnorex.ad.util.HttpClient;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.help.NumberAddressHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.TimeUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.wiget.XEditText;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class AddressActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
	BaiduMap.OnMapStatusChangeListener, PanoramaViewListener {

	/**
	 * Created in initViews on the main thread, so with the no-argument constructor its messages
	 * run there. The weak reference lets a destroyed activity be collected while messages are
	 * still queued.
	 */
	private static class AddressHandler extends Handler {

		WeakReference<AddressActivity> activityRef;

		private AddressHandler(AddressActivity activity) {
			this.activityRef = new WeakReference<AddressActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AddressActivity activity = this.activityRef.get();
			if (activity == null) {
				return;
			}
			// Code 3 shows the loading dialog, 4 dismisses it, 6 draws the result, 7 offers to
			// fall back to the number's region and 8 toasts that no region was found; other codes
			// are ignored.
			switch (msg.what) {
				case 3:
					activity.showDefaultLoading();
					break;
				case 4:
					activity.dismissLoadingDialog();
					break;
				case 6: // 百度定位
					activity.showResult();
					break;
				case 7:
					activity.showUnregisteredDialog();
					break;
				case 8:
					ToastUtils.show(activity, "无法找到该号码归属地！");
					break;
			}
		}
	}

	private BaiduMap baiduMap;

	private TextView addressText;
	private TextView areaText;
	private TextView simTypeText;

	private TextView phoneText;
	private CardView infoCard;
	private XEditText phoneInput;

	private LatLng location;
	private LocationHistory locationHistory;
	private MapView mapView = null;
	private String phoneNumber;

	private NumberAddressBean addressBean;
	private AddressHandler handler;

	/**
	 * Read from the "isShowAddress" extra with a default of true. It sets the title and the info
	 * card's visibility, and when false, showLocation stores IS_FIRST_FREE as false.
	 */
	private boolean showAddress = true;

	/**
	 * Called from initViews, the location button and the refresh menu. With no network it only
	 * shows a dialog; with an empty number it returns silently, so launching without "extra_bean"
	 * queries nothing.
	 */
	private void queryAddress() {
		AppConfig.hideKeyboard(phoneInput, this);
		if (!NetworkUtils.isNetworkAvailable(AddressActivity.this)) {
			showConfirmDialog("提示", "无法连接网络，请检查网络设置", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null);
			return;
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			return;
		}
		handler.sendEmptyMessage(3);
		// Kept in a field because showLocation later reads its province, city, area and type for
		// the info card.
		addressBean = NumberAddressHelper.getNumberAddress(phoneNumber, activity.getPackageName());
		requestGeocode(addressBean.getCity(), phoneNumber);
	}

	private void hideZoomControls() {
		// Runs from onMapLoaded, after the map has built its child views: it hides child index 1
		// if that is an ImageView or ZoomControls, then turns off the built-in zoom controls.
		View child = this.mapView.getChildAt(1);
		if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
			child.setVisibility(View.INVISIBLE);
		}
		this.mapView.showZoomControls(false);
	}

	private void showResult() {
		showLocation();
	}

	private void showLocation() {
		if (!showAddress) {
			SharePreferenceUtils.put("IS_FIRST_FREE", Boolean.FALSE);
		}
		if (handler == null) {
			return;
		}
		LocationCache locationCache = new LocationCache(this);
		// Any zero coordinate counts as missing; for example LatLng(0, 116.4) is replaced by the
		// coordinates stored in LocationCache.
		if (location == null || location.latitude == 0 || location.longitude == 0) {
			location = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
		}
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(location).zoom(18.0f);
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

		// With no geocoded result yet, only the camera moves, and the marker and card stay as they
		// were.
		if (locationHistory == null) {
			return;
		}
		String phoneNumber = this.locationHistory.getUserName();
		Timestamp datetime = this.locationHistory.getLocationTime();
		if (datetime != null && datetime.getTime() != 0) {
			String locationTime = TimeUtils.format(datetime.getTime(), "MM-dd HH:mm");
		}

		BitmapDescriptor bitmapLocation = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
		MarkerOptions markerOptions = new MarkerOptions().position(location).icon(bitmapLocation);
		// Earlier overlays are cleared so only the newest marker is shown.
		baiduMap.clear();
		baiduMap.addOverlay(markerOptions);
		phoneText.setText(phoneNumber);
		addressText.setText(addressBean.getProvince() + " " + addressBean.getCity());
		areaText.setText(addressBean.getArea());
		simTypeText.setText("中国" + addressBean.getType());

		// INVISIBLE hides the card but keeps its layout space.
		infoCard.setVisibility(showAddress ? View.VISIBLE : View.INVISIBLE);

	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: geocode the number's region city,
	 * or close the activity.
	 */
	private void showUnregisteredDialog() {
		new AlertDialog.Builder(this).setTitle("提示")
			.setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
			.setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NumberAddressBean bean = NumberAddressHelper.getNumberAddress(phoneNumber, activity.getPackageName());
					requestGeocode(bean.getCity(), phoneNumber);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			})
			.setCancelable(false)
			.create()
			.show();
	}

	/**
	 * The number is stored only after it passes the empty, format and own-number checks, so a
	 * later refresh re-queries the last accepted number.
	 */
	private void checkAndQuery(String userName) {
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.show(activity, "请输入手机号码");
			return;
		}
		boolean isPhoneNumber = PhoneNumberUtils.isPhoneNumber(userName);
		if (!isPhoneNumber) {
			ToastUtils.showWithDuration(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
			return;
		}
		String account = CacheUtils.getLoginData().getUserName();
		if (userName.equals(account)) {
			ToastUtils.show(activity, "请勿定位本用户号码");
			return;
		}

		this.phoneNumber = userName;
		// 查询归属地
		queryAddress();
	}

	/**
	 * Without network this toasts and closes the activity, while queryAddress shows a dialog
	 * instead. With no handler (after onDestroy) nothing is requested.
	 */
	private void requestGeocode(final String location, final String phoneNumber) {
		if (!NetworkUtils.isNetworkAvailable(AddressActivity.this)) {
			Toast.makeText(AddressActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		if (handler == null) {
			return;
		}
		this.handler.sendEmptyMessage(3);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Checked again because onDestroy may run between start() and run().
					if (handler == null) {
						return;
					}
					String url = "http://api.map.baidu.com/geocoder?address=" + location + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";

					String response = HttpClient.get(url);
					Gson gson = new Gson();
					// Gson returns null for an empty response, and the null checks below cover
					// that.
					PhoneAddressBean phoneAddress = gson.fromJson(response, PhoneAddressBean.class);
					// Loading is dismissed before the status is checked; a status other than "OK"
					// then posts nothing more, leaving the map unchanged with no toast.
					handler.sendEmptyMessage(4);
					if (phoneAddress != null && phoneAddress.getResult() != null && "OK".equalsIgnoreCase(phoneAddress.getStatus())) {
						phoneAddress.getResult().setPhoneNumber(phoneNumber);
						PhoneAddressBean.ResultBean.LocationBean locationBean = phoneAddress.getResult().getLocation();
						// These fields are written on the worker thread and read by showLocation
						// on the main thread after message 6 is handled.
						locationHistory = new LocationHistory().setLatituide(locationBean.getLat())
							.setLogituide(locationBean.getLng())
							.setUserName(phoneNumber)
							.setAddress(location);
						AddressActivity.this.location = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
						// The handler ignores msg.obj; showLocation reads the fields set just
						// above.
						handler.sendMessage(handler.obtainMessage(6, location));
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Read once, since onDestroy may null the field meanwhile.
					AddressHandler current = handler;
					if (current == null) {
						return;
					}
					current.sendEmptyMessage(4);
					current.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address;
	}

	@Override
	public void initViews() {
		// The handler is created first because queryAddress at the end of initViews sends messages
		// through it.
		handler = new AddressHandler(this);
		Intent intent = getIntent();
		if (intent != null) {
			phoneNumber = intent.getStringExtra("extra_bean");
			showAddress = intent.getBooleanExtra("isShowAddress", true);
		}

		showBackButton();
		if (showAddress) {
			setTitle("手机归属地查询");
		} else {
			setTitle("手机定位查询");
		}

		phoneText = (TextView) findViewById(R.id.tvPhone);
		addressText = (TextView) findViewById(R.id.tvAddressText);
		areaText = (TextView) findViewById(R.id.tvAreaText);
		simTypeText = (TextView) findViewById(R.id.tvSIMTypeText);
		infoCard = (CardView) findViewById(R.id.cvContainer);
		phoneInput = (XEditText) findViewById(R.id.etPhone);
		findViewById(R.id.tvLocation).setOnClickListener(this);
		this.mapView = (MapView) this.findViewById(R.id.bmapView);
		this.baiduMap = mapView.getMap();
		this.baiduMap.setMyLocationEnabled(false);
		this.baiduMap.setIndoorEnable(false);
		this.baiduMap.setOnMapLoadedCallback(this);
		this.baiduMap.setOnMapStatusChangeListener(this);

		queryAddress();
	}

	/**
	 * location can still be null here if no geocode has succeeded yet.
	 */
	public void historyClick(View view) {
		HistoryActivity.launch(this, phoneNumber, location);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tvLocation) {
			String number = phoneInput.getText().toString().trim();
			checkAndQuery(number);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_refresh, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this, the handler's pending messages are removed and the field is set to null,
		// which makes the worker thread and showLocation skip their work.
		this.mapView.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		this.handler = null;
	}

	@Override
	public void onCustomMarkerClick(String arg0) {
	}

	@Override
	public void onDescriptionLoadEnd(String arg0) {

	}

	@Override
	public void onLoadPanoramaBegin() {
	}

	@Override
	public void onLoadPanoramaEnd(String arg0) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	@Override
	public void onLoadPanoramaError(String arg0) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onMapLoaded() {
		hideZoomControls();
	}

	@Override
	public void onMapStatusChange(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {

	}

	@Override
	public void onMapStatusChangeStart(MapStatus status, int reason) {
	}

	@Override
	public void onMessage(String arg0, int arg1) {
	}

	@Override
	public void onMoveEnd() {
	}

	@Override
	public void onMoveStart() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_refresh) {
			queryAddress();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// MapView must follow the activity's lifecycle, so pause, resume, destroy and state saving
		// are forwarded to it.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	public void panoramaClick(View view) {
		PanoramaActivity.start(this, location);
	}
}
