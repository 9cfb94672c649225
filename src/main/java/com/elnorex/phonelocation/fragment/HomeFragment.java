/*
 * Shows the user's own position on a map, uploads it at most every three minutes, and lets the
 * user look up another phone number through friend requests, payment checks and share checks.
 * Locating starts when the map has loaded: the permission is checked, a location client is
 * started, and the first fix, or any fix asked for later, centres the map, draws a marker, uploads
 * the position and restarts a three-minute last-location timer. While the screen is stopped, a
 * bound location service can ask for a new fix through a callback that sets requestingLocation.
 * Friend request answers and friend list pages arrive as EventBus events between onResume and
 * onPause, and two counters match them to this screen's own requests.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;
import com.elnorex.phonelocation.activity.AddressActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.session.FriendApi;
import com.elnorex.phonelocation.activity.session.LocationApi;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.AddTipsDialog;
import com.elnorex.phonelocation.dialog.CommonDialog;
import com.elnorex.phonelocation.dialog.FirstFreeTipsDialog;
import com.elnorex.phonelocation.dialog.NotInstalledDialog;
import com.elnorex.phonelocation.help.MemberPrivileges;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.sensor.OrientationSensor;
import com.elnorex.phonelocation.service.DaemonService;
import com.elnorex.phonelocation.service.PhoneLocationService;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.GpsUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.PermissionUtils;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.wiget.XEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Acts as its own listener for map loading, map status, location fixes, orientation and clicks;
 * the map status and orientation callbacks have empty bodies.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BDLocationListener, OrientationSensor.OrientationListener, BaiduMap.OnMapStatusChangeListener, View.OnClickListener {

    private TextView locationText;
    private ImageView currentPositionButton;
    /**
     * Replaced on every startLocationClient call; the current instance is stopped after a fix is
     * handled and in onDestroy.
     */
    private LocationClient locationClient;
    private LocationClientOption locationOption;
    private BaiduMap baiduMap;
    /**
     * Set in initViews; onReceiveLocation drops fixes while it is null.
     */
    private MapView mapView = null;
    private Button friendLocationButton;
    private Button phoneLocationButton;
    private XEditText phoneEditText;
    // 首次定位
    private boolean isFirstLocation = true;
    private OrientationSensor orientationHelper;
    /**
     * Holds the last good coordinates, used as a fallback when a fix has zero or Double.MIN_VALUE
     * coordinates.
     */
    private LocationCache locationStore;

    /**
     * Null until the first fix or cached fallback; moveToCurrentPosition does nothing while it is
     * null.
     */
    private LatLng currentLatLng;
    /**
     * Set and cleared by locationServiceConnection; every use checks for null because binding
     * completes asynchronously.
     */
    private ILocationService locationService;

    /**
     * Becomes true only when a fix with usable coordinates arrives; checkLocationPermission relies
     * on it instead of the system check when manual permission handling applies.
     */
    private boolean hasLocationPermission;
    /**
     * Assigned in searchPhoneNumber before validation; dialogs, friend requests and the share
     * check all read it later.
     */
    private String targetPhone; //目标手机号
    // The friend list pages and friend-request answers this screen asked for and still waits for;
    // the friend list screen asks for the same events, which are not this screen's to handle.
    private int pagesAsked, answersAsked;
    /**
     * Requested together with request code 100, which onRequestPermissionsResult matches.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * 开始定位
     */

    private void startLocating() {

        // Called from onMapLoaded, so the zoom controls are hidden each time the map finishes
        // loading.
        hideZoomControls();
        // Runtime permissions exist only from Android 6.0; on older versions they are granted at
        // install, so the client starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionAndLocate();
        } else {
            startLocationClient();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews(View view) {

        // The MAP_NO config text replaces the layout's default only when it is non-empty.
        TextView mapNo = view.findViewById(R.id.tvMapBaiduNo);

        if (!TextUtils.isEmpty(AppConfig.getConfig("MAP_NO"))) {
            mapNo.setText(AppConfig.getConfig("MAP_NO"));
        }

        phoneEditText = view.findViewById(R.id.etPhone);

        locationText = view.findViewById(R.id.tvLocation);
        friendLocationButton = view.findViewById(R.id.btFriendLocation);
        phoneLocationButton = view.findViewById(R.id.btPhoneLocation);

        currentPositionButton = view.findViewById(R.id.ivCurrentPosition);
        // All of these clickable views share onClick, which switches on the view id.
        locationText.setOnClickListener(this);
        friendLocationButton.setOnClickListener(this);
        phoneLocationButton.setOnClickListener(this);
        currentPositionButton.setOnClickListener(this);
        view.findViewById(R.id.ivFriend).setOnClickListener(this);
        view.findViewById(R.id.ivAddressLocation).setOnClickListener(this);


        // 定位初始化
        mapView = view.findViewById(R.id.bmapView);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setIndoorEnable(false);
        // The map-loaded callback is what starts locating, through onMapLoaded and startLocating.
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // The sensor is started in onResume and stopped in onPause; its callback
        // onOrientationChanged has an empty body.
        orientationHelper = new OrientationSensor(context);
        orientationHelper.setOnOrientationListener(this);
        locationStore = new LocationCache(context);
    }

    /**
     * 权限管理
     */
    public interface PermissionCallback {
        /**
         * Runs the guarded action once the permission is confirmed; it is not called when a dialog
         * or permission request is shown instead.
         */
        void onGranted();
    }

    private boolean hasLocationPermission() {
        // Both coarse and fine location must be granted; if either is missing, this returns false.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    // 检查分享位置是否打开
    private void handleLocationShared(DataResponse<Boolean> response, SuccessCallback onSuccess) {
        // Runs on the UI thread and closes the loading view opened by checkSharedThen before any
        // outcome is shown.
        dismissLoading();
        // A null response means the call itself failed. A failed response shows the server's
        // message, a true payload runs onSuccess, and false shows a dialog saying the other user
        // has turned location viewing off.
        if (response == null) {
            Toast.makeText(context, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        } else if (!response.success()) {
            Toast.makeText(context, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
        } else if (response.getData()) {
            onSuccess.onSuccess();
        } else {
            new CommonDialog.Builder(context, "温馨提示", "对方已关闭位置数据查看", "知道了")
                    .show(false);
        }
    }

    /**
     * 有定位权限时执行操作，否则提示授权
     */

    public void checkLocationPermission(PermissionCallback onGranted) {
        // Where PermissionUtils reports manual handling, the system check is not used. The
        // hasLocationPermission field, set only by a valid fix, decides instead, and a refusal
        // offers the app settings page (request code 2001).
        if (PermissionUtils.needsManualPermission()) {
            if (hasLocationPermission) {
                onGranted.onGranted();
            } else {
                CommonDialog.Builder dialog = new CommonDialog.Builder(context, "权限手动设置",
                        "请在权限设置中授予\"定位权限\"，否则该功能无法使用", "去设置");
                dialog.setNegativeText("取消");
                dialog.setCallback(new CommonDialog.EmptyButtonCallback() {
                    @Override
                    public void onPositive() {
                        openAppSettings();

                    }
                });
                dialog.show(false);
            }
        } else {
            // Otherwise the system grant decides, and a missing grant shows the rationale dialog
            // that leads to requestPermissions.
            if (hasLocationPermission()) {
                onGranted.onGranted();
            } else {
                requestLocationPermission();
            }
        }
    }

    private void searchPhone(View v) {
        // Leading and trailing spaces are trimmed before the number is validated.
        String phone = phoneEditText.getText().toString().trim();
        searchPhoneNumber(phone, v);
    }

    private void moveToCurrentPosition() {
        // Both must exist: currentLatLng is set only by a handled fix or the cached fallback, and
        // baiduMap only by initViews.
        if (currentLatLng != null && baiduMap != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            // Zoom 18 matches the level used when a fix is handled in onLocationUpdated.
            builder.target(currentLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    private void openFriendList() {
        Intent intent = new Intent(getActivity(), FriendActivity.class);
        startActivity(intent);
    }

    /**
     * Makes a blocking network call, so it must run off the main thread (see checkSharedThen). The
     * result is handed back to the UI thread, unless the fragment is no longer attached by then.
     */
    private void checkLocationShared(String phone, SuccessCallback onSuccess) {
        // The call blocks until the server answers, which is why checkSharedThen runs this method
        // on a new thread.
        DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
                .isUserLocationShared(new IsUserLocationSharedDto(phone));
        // getActivity returns null once the fragment is detached, and the response is then not
        // handed to handleLocationShared.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> handleLocationShared(response, onSuccess));
        }
    }

    private void requestFriendLocation() {
        // The flow is diverted only when city charging is active and the location feature cannot
        // be used. A first free use checks the friend list first; otherwise the payment screen
        // opens with request code 2000.
        if (MemberPrivileges.isCityChargeActive()) {
            if (!CacheUtils.canUse(FeatureEnum.LOCATION)) {
                if (MemberPrivileges.isFirstFree()) {
                    getFriendList();
                } else { // 只显示支付
                    Intent intent = new Intent(context, PayActivity.class);
                    startActivityForResult(intent, 2000);
                }
                return;
            }
        }
        // Counted before sending, so requestFriend accepts one answer for this request.
        answersAsked++;
        FriendApi.requestFriend(new RequestFriendDto()
                .setOtherUserName(targetPhone));
    }

    private void hideZoomControls() {
        // 去掉缩放控件，缩放按钮
        View child = mapView.getChildAt(1);
        // Only the map view's second child is checked, and it is hidden only if it is an ImageView
        // or ZoomControls.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }

        // 隐藏地图上缩放按钮
        mapView.showZoomControls(false);
    }

    /**
     * 检查gps是否开启，没开提示开启
     */
    private void promptGpsSettings() {
        // The GPS check runs only from Android 6.0; earlier versions get no prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean gpsStatus = GpsUtils.isGpsOpen(context);
            if (!gpsStatus) {
                CommonDialog.Builder builder = new CommonDialog.Builder(context, "提示", "您的GPS未打开，不能进行定位，请打开GPS", "我知道了");
                builder.applyStyle();
                builder.setCallback(new CommonDialog.ButtonCallback() {
                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 2002 returns to onActivityResult, which starts the client
                        // if GPS is now on or shows this prompt again if not.
                        startActivityForResult(intent, 2002); // 设置完成后返回到原来的界面
                    }
                });
                builder.show(false);
            }
        }

    }

    private void checkSharedThen(String id, SuccessCallback callback) {
        // The loading view is closed in handleLocationShared, which checkLocationShared posts back
        // to the UI thread.
        showLoading();
        // Each call starts its own thread for the blocking request.
        new Thread(() -> checkLocationShared(id, callback)).start();
    }

    /**
     * 保存用户上传的位置信息
     *
     * @param address 位置的详细地址
     */
    private void saveLocation(double lat, double lng, String netname, String devicename, String address) {

        // Uploads when the last save is older than 180000 ms (three minutes) or no location has
        // been saved yet. For example, a save at time T blocks further uploads until after
        // T+180000, while a first run uploads at once.
        if ((long) SharePreferenceUtils.get("save_time", (long) 0) <
                (System.currentTimeMillis() - 180000L) ||
                (boolean) SharePreferenceUtils.get("IS_FIRST_LOCATION", true)) {

            // Only the address, coordinates and network name are sent; the timestamp and
            // first-location flag are written as soon as this call returns.
            LocationApi.addLocation(new AddLocationDto()
                    .setAddress(address)
                    .setLatituide(lat)
                    .setLogituide(lng)
                    .setNetName(netname));

            SharePreferenceUtils.put("save_time", System.currentTimeMillis());

            SharePreferenceUtils.put("IS_FIRST_LOCATION", false);
        }
    }

    /**
     * An empty city name sends no request and so shows no friend tip.
     */
    private void checkCityFree(String cityName) {
        // 请求公司是否免费
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        IsCityFreeDto request = new IsCityFreeDto(cityName);

        // The request runs on the network executor, and the answer is stored under cityFree.
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                CommonApiService service = HttpUtils.getInstance().getService(CommonApiService.class);

                DataResponse<Boolean> response = service.isCityFree(request);

                // A failed or missing first answer triggers one more request; the second answer is
                // stored whenever it is not null, even if it is not marked as a success.
                if (response != null && response.success()) {
                    SharePreferenceUtils.put("cityFree", response.getData());
                } else {
                    response = HttpUtils.getInstance().getService(CommonApiService.class).isCityFree(request);
                    if (response != null) {
                        SharePreferenceUtils.put("cityFree", response.getData());
                    }
                }

                // The tip is considered whatever the outcome, back on the UI thread because it
                // shows a dialog.
                AppExecutors.runOnUi(() -> showFriendTip());
            }

            // 提示使用好友定位功能或者分享定位
            private void showFriendTip() {
                // MemberPrivileges decides whether the tip is due; the dialog only carries the
                // add-friend text.
                if (MemberPrivileges.shouldShowFriendTip()) {
                    NotInstalledDialog dialog = new NotInstalledDialog(context);
                    dialog.setTipText(getString(R.string.add_friend_tip));
                    dialog.show();
                }

            }
        });
    }

    /**
     * Changes only the action label and the two buttons' backgrounds and text colours: the friend
     * tab gets black text on its own button and white on the other, and the phone tab the reverse.
     * A tap on the action label always runs the phone search, whichever tab is chosen.
     */
    private void switchTab(boolean isFriendLocation) {
        int colorBlack = Color.parseColor("#000000");
        int colorWhite = Color.parseColor("#ffffff");

        locationText.setText(isFriendLocation ? "定位" : "查找");
        friendLocationButton.setBackgroundResource(
                isFriendLocation ?
                        R.drawable.button_click_background3 : R.drawable.frient_location_button_default_background);

        friendLocationButton.setTextColor(
                isFriendLocation ?
                        colorBlack : colorWhite);

        phoneLocationButton.setBackgroundResource(
                isFriendLocation ?
                        R.drawable.phone_location_button_default_background : R.drawable.phone_location_button_check_background);

        phoneLocationButton.setTextColor(
                isFriendLocation ?
                        colorWhite : colorBlack);
    }

    /**
     * Shown after a successful friend request; confirming opens the friend screen with the target
     * number.
     */
    private void showAddFriendDialog() {
        AddTipsDialog dialog = new AddTipsDialog(context);
        dialog.setListener(new AddTipsDialog.ActionListener() {
            @Override
            public void onConfirm() {
                FriendActivity.launch(context, targetPhone);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void showTrialDialog() {
        // Shown when the friend list comes back empty; confirming sends the first friend request
        // and counts it in answersAsked, so requestFriend handles its answer.
        FirstFreeTipsDialog dialog = new FirstFreeTipsDialog(getActivity());
        dialog.setTitleText("首次免费体验");
        dialog.setOkText("去体验");
        dialog.setTipsText("首次免费体验添加功能，如好友未安装可点击分享APP");
        dialog.setListener(new FirstFreeTipsDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                answersAsked++;
                FriendApi.requestFriend(new RequestFriendDto()
                        .setOtherUserName(targetPhone));
            }
        });
        dialog.show();
    }

    //已经是好友弹框
    private void showAlreadyFriendDialog() {
        // Reached from two paths: a friend list page that contains the target, and a requestFriend
        // answer with code 102 once sharing is confirmed.
        AddTipsDialog dialog = new AddTipsDialog(context);
        dialog.setTitleText("对方已在好友列表，可在好友列表查看定位");
        dialog.setOkText("去查看");
        dialog.setCancelText("取消");
        dialog.setListener(new AddTipsDialog.ActionListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent(context, FriendActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }


    /**
     * 处理定位的回调
     *
     * @param location 定位得到的位置信息
     */
    private void onLocationUpdated(BDLocation location) {
        // A fix is handled only if it is the first one or was asked for through
        // requestingLocation, which the service callback and the return from settings screens set.
        // Any other fix only stops the client.
        if (isFirstLocation || requestingLocation) {
            currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());

            // Zero or Double.MIN_VALUE coordinates count as no fix; only a usable fix marks the
            // location permission as working.
            if (currentLatLng != null &&
                    currentLatLng.latitude != 0 &&
                    currentLatLng.longitude != 0 &&
                    (currentLatLng.latitude != Double.MIN_VALUE &&
                            currentLatLng.longitude != Double.MIN_VALUE)) {
                hasLocationPermission = true;
                SharePreferenceUtils.put("IS_GET_LOCATION_PERMISSION", true);
            } else {
                // Without a usable fix, the city is stored as free and the cached coordinates are
                // used. If the cache also holds zero, the method returns here before the client is
                // stopped, so fixes keep arriving at the one-second scan span.
                SharePreferenceUtils.put("cityFree", true);
                if (locationStore.getLatitude() == 0 ||
                        locationStore.getLongitude() == 0) {
                    return;
                }

                currentLatLng = new LatLng(locationStore.getLatitude(), locationStore.getLongitude());
            }
            // 更新当前地图的经纬度
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            // In the fallback path the cache is written back with its own values, so it keeps the
            // last good position.
            locationStore.setLatitude(currentLatLng.latitude);
            locationStore.setLongitude(currentLatLng.longitude);

            String netName = "";
            // On Wi-Fi the SSID is used as the network name; otherwise NetworkUtils supplies one.
            if (NetworkUtil.isWifiConnected(context)) {
                netName = getWifiSsid();
            } else {
                netName = NetworkUtils.getNetName(context);
            }
            // 添加自定义覆盖物到地图中
            String deviceName = CacheUtils.getUserPassword().getUserName();
            BitmapDescriptor currentMarker = BitmapDescriptorFactory
                    .fromResource(R.mipmap.ic_icon);
            OverlayOptions option = new MarkerOptions()
                    .position(currentLatLng)
                    .icon(currentMarker);
            // Clearing first leaves a single marker on the map, at the new position.
            baiduMap.clear();
            baiduMap.addOverlay(option);
            if (isFirstLocation) {
                isFirstLocation = false;
                // Province and city are joined into one string to form the city name.
                checkCityFree(location.getProvince() + location.getCity());
            }
            // Android reports a readable SSID wrapped in double quotes, so the quotes are stripped
            // from the network name before upload.
            saveLocation(currentLatLng.latitude,
                    currentLatLng.longitude,
                    netName.replaceAll("\"", ""),
                    deviceName,
                    location.getAddrStr());
            // Cleared so that later fixes are ignored until something asks for one again.
            requestingLocation = false;

            // Removing any pending message 0 first keeps one three-minute chain alive rather than
            // starting one per handled fix.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 180000L);

        }
        // 取消定位的监听

        locationClient.stop();
    }

    /**
     * 读取wifi名称
     */
    private String getWifiSsid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;

        // Returns an empty string when there is no Wi-Fi manager or no connection info.
        if (wifiInfo != null)
            return wifiInfo.getSSID();
        return "";
    }

    /**
     * 查询手机位置
     */
    private void searchPhoneNumber(String phone, View view) {
        AppConfig.hideKeyboard(phoneEditText, getActivity());

        // targetPhone changes even when the input is then rejected by the checks below.
        targetPhone = phone;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, "请输入手机号码");
            return;
        }
        if (!PhoneNumberUtils.isPhoneNumber(phone)) {
            ToastUtils.showWithDuration(context, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        }
        // Looking up the logged-in user's own number is refused before any request is made.
        if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.show(context, "请勿定位本用户号码");
            return;
        }

        requestFriendLocation();
    }

    private void getFriendList() {

        // The loading view is closed by friendListEventBus when the page arrives.
        showLoading();
        pagesAsked++;
        // Only page index 0 is requested, and friendListEventBus searches just that page for the
        // target number.
        FriendApi.getFriendList(new FriendListDto().setPageIndex(0));
    }

    /**
     * Runs on the main looper. Message 0 is the three-minute last-location report:
     * onLocationUpdated first schedules it, and each report then reschedules itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // 每3分钟上报一次最后位置
                LocationApi.updateLastLocation(new LastLocationDto());
                // Each report schedules the next, so the chain runs until onDestroy removes all
                // messages.
                handler.sendEmptyMessageDelayed(0, 180000L);
            }
        }
    };

    //跳转到设置权限，打开app
    private void openAppSettings() {

            // Opens this app's own details page in system settings; the result returns as request
            // code 2001.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            // A failure to start the settings screen is caught and only printed.
            try {
                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    //申请定位权限
    public void requestLocationPermission() {
        // Explains the need first; only the positive button calls requestPermissions, whose result
        // arrives in onRequestPermissionsResult with code 100.
        CommonDialog.Builder dialog = new CommonDialog.Builder(context, "申请权限",
                "请授予应用获取位置权限，用于地图定位获取当前位置信息功能。", "授权");
        dialog.setNegativeText("取消");
        dialog.applyStyle();
        dialog.setCallback(new CommonDialog.EmptyButtonCallback() {
            @Override
            public void onPositive() {
                HomeFragment.this.requestPermissions(PERMISSIONS, 100);

            }
        });
        dialog.show(false);
    }

    //在定位之前，先请求权限
    public void checkPermissionAndLocate() {
        if (!hasLocationPermission()) {
            // The rationale dialog shows at most once every five minutes (300000 ms): a prompt at
            // time T suppresses prompts on later map loads until after T+300000.
            long permissionTime = (long) SharePreferenceUtils.get("permissionTime", 0L);
            if (System.currentTimeMillis() - permissionTime > 5 * 60 * 1000) {
                requestLocationPermission();
                SharePreferenceUtils.put("permissionTime", System.currentTimeMillis());
            }
        } else {
            startLocationClient();
        }
    }

    /**
     * 开始定位
     */
    public void startLocationClient() {
        // 定位初始化
        // Each call stops the previous client, creates a new one and registers this fragment as
        // its listener. The 1000 ms scan span keeps fixes coming until onLocationUpdated stops it.
        if (locationClient != null) {
            locationClient.stop();
        }
        locationClient = new LocationClient(context.getApplicationContext());
        locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置坐标系
        locationOption.setCoorType("bd09ll");
        // 打开gps
        locationOption.setOpenGps(true);
        // 设置扫描间隔，单位是毫秒
        locationOption.setScanSpan(1000);
        // 设置是否需要海拔信息
        locationOption.setIsNeedAltitude(true);
        // 设置是否需要地址信息
        locationOption.setIsNeedAddress(true);
        // 设置是否当GPS有效时按照1S/1次频率输出GPS结果
        locationOption.setLocationNotify(true);
        // 设置是否需要设备方向结果
        locationOption.setNeedDeviceDirect(true);

        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(this);
        // 配置定位图层显示方式
        MyLocationConfiguration mc = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null);
        // NORMAL mode with direction enabled and the default icon; the marker drawn in
        // onLocationUpdated is a separate overlay from this layer.
        baiduMap.setMyLocationConfiguration(mc);

        locationClient.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2001 returns from the app settings page and 2002 from the GPS settings; the payment
        // screen's code 2000 matches no case.
        switch (requestCode) {
            case 2001:
                if (PermissionUtils.needsManualPermission()) {
                    // Under manual permission handling the grant cannot be checked here, so a fix
                    // is requested and its validity in onLocationUpdated sets
                    // hasLocationPermission.
                    requestingLocation = true;
                    startLocationClient();
                } else {
                    if (hasLocationPermission()) {
                        startLocationClient();
                    }
                }
                break;
            case 2002: //处理GPS的回调
                boolean gpsStatus = GpsUtils.isGpsOpen(context);
                if (gpsStatus) {
                    // requestingLocation makes the next fix count; the existing client is
                    // restarted rather than rebuilt.
                    requestingLocation = true;
                    if (locationClient != null) {
                        locationClient.start();
                    }
                } else {
                    promptGpsSettings();
                }
                break;
        }
    }

    /**
     * Set when a fix is wanted on demand, and cleared by onLocationUpdated once one is handled.
     */
    private boolean requestingLocation = false;

    @Override
    public void onClick(View v) {
        // The search, current-position and friend-list actions go through checkLocationPermission;
        // the tab buttons and the address screen do not.
        switch (v.getId()) {
            case R.id.tvLocation:
                checkLocationPermission(
                        () -> searchPhone(v)
                );
                break;
            case R.id.btFriendLocation:
                switchTab(true);
                break;
            case R.id.btPhoneLocation:
                switchTab(false);
                break;
            case R.id.ivCurrentPosition:
                checkLocationPermission(
                        () -> moveToCurrentPosition()
                );

                break;
            case R.id.ivFriend:
                checkLocationPermission(
                        () -> openFriendList()
                );

                break;
            case R.id.ivAddressLocation:
                Intent intent = new Intent(getActivity(), AddressActivity.class);
                startActivity(intent);
                break;
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // 初始化视图
        initViews(view);
        // From Android 8.0 the service is started with startForegroundService, which that version
        // requires for a service that runs in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(context, DaemonService.class));
        } else {
            context.startService(new Intent(context, DaemonService.class));
        }
        // The location service is both started and bound: starting keeps it running apart from the
        // binding, and binding delivers locationService through locationServiceConnection.
        context.startService(new Intent(context, PhoneLocationService.class));
        context.bindService(new Intent(context, PhoneLocationService.class), locationServiceConnection, Context.BIND_AUTO_CREATE);
        AppConfig.init(context);
        // GPS is checked when the view is created, before the map has loaded and locating begins.
        promptGpsSettings();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (locationClient != null) {
            locationClient.stop();
        }
        if (locationService != null) {
            try {
                locationService.unregisterCallback(locationServiceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Pairs with the bindService call in onCreateView.
        context.unbindService(locationServiceConnection);

        if (handler != null) {
            // Removing every message ends the three-minute report chain.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onMapLoaded() {
        startLocating();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    public void onOrientationChanged(float x) {
    }

    @Override
    public void onPause() {
        // Events posted while paused are not delivered to this screen, and the counters for them
        // stay raised.
        EventBus.getDefault().unregister(this);
        mapView.onPause();
        orientationHelper.stop();
        super.onPause();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // map view 销毁后不在处理新接收的位置
        if (location == null || mapView == null) {
            return;
        }
        onLocationUpdated(location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 100 comes from requestLocationPermission; other codes go to the base class.
        if (requestCode == 100) {
            // Every permission in the result must be granted; otherwise a dialog offers the app
            // settings page.
            boolean isGranted = PermissionUtils.isAllGranted(grantResults);
            if (isGranted) {
                startLocationClient();

            } else {

                CommonDialog.Builder builder = new CommonDialog.Builder(context, "权限提示", "授权失败，请在设置中手动开启定位权限，否则功能无法使用", "设置");
                builder.setNegativeText("取消");
                builder.setCallback(new CommonDialog.EmptyButtonCallback() {
                    @Override
                    public void onPositive() {
                        openAppSettings(); //跳到设置界面
                    }
                });
                builder.show(true);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        mapView.onResume();
        // While the screen is visible, the service is told to stop its own requests, and onStop
        // tells it to start again; see locationServiceCallback for how it asks for fixes.
        if (locationService != null) {
            try {
                locationService.stopRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Registered here and unregistered in onPause, so events are handled only while the screen
        // is in the foreground.
        EventBus.getDefault().register(this);
        orientationHelper.start();
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded because the map view's lifecycle methods must be called from the hosting
        // fragment.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Called only if the service has already connected; a stop before binding completes sends
        // nothing.
        if (locationService != null) {
            try {
                locationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendListEventBus(PagedList<UserVO> page) {
        // Pages asked for by another screen arrive here too; with no request of its own
        // outstanding, this screen ignores the event and leaves the counter untouched.
        if (pagesAsked == 0) {
            return;
        }
        pagesAsked--;
        dismissLoading();
        if (page != null) {
            if (page.getContent() != null && !page.getContent().isEmpty()) {
                boolean isFriend = false;
                // A match anywhere on the page means the target is already a friend; a non-empty
                // page without it means the free trial is used up, and the payment screen opens.
                for (UserVO u : page.getContent()) {
                    if (targetPhone.equals(u.getUserName())) {
                        isFriend = true;
                    }
                }
                if (isFriend) { // 在朋友列表中
                    showAlreadyFriendDialog();
                } else {
                    Toast.makeText(context, "首次免费体验已使用，需要开通VIP才可继续使用", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, PayActivity.class);
                    startActivityForResult(intent, 2000);
                }
            } else {//弹出提示好友添加
                // A page with no content means no friends yet, so the free trial dialog is
                // offered.
                showTrialDialog();
            }
        } else {
            Toast.makeText(context, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse result) {
        if (answersAsked == 0) {
            return;
        }
        answersAsked--;
        // Success shows the add-friend dialog. Code 101 opens the not-installed dialog, code 102
        // checks sharing before offering the friend list, and any other code shows the server's
        // message.
        if (result.success()) {
            showAddFriendDialog();
        } else if (result.getCode() == 101) {
            NotInstalledDialog dialog = new NotInstalledDialog(context);
            dialog.setListener(new NotInstalledDialog.NotInstallListener() {
                @Override
                public void onLocation() {
                    // The number without the app gets its region looked up instead.
                    startActivity(new Intent(context, AddressActivity.class).putExtra("extra_bean", targetPhone));
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show();
        } else if (result.getCode() == 102) { // 已经是好友
            // The share check runs off the main thread; the friend list dialog appears only if the
            // other user shares location.
            checkSharedThen(targetPhone, () -> showAlreadyFriendDialog());
        } else {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The service calls requestLocation to get a fresh fix, and the flag makes onLocationUpdated
     * handle it; nothing happens before startLocationClient has created a client.
     */
    private ILocationServiceCallback.Stub locationServiceCallback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if (locationClient != null) {
                locationClient.start();
                requestingLocation = true;
            }
        }
    };


    // The service runs in this process, so the binder is the service's ILocationService.Stub itself.
    // A host that does not run the service (a test) connects with no binder.
    private final ServiceConnection locationServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationService = (ILocationService) service;
            if (locationService != null) {
                try {
                    // Registering lets the service reach locationServiceCallback; onDestroy
                    // unregisters it.
                    locationService.registerCallback(locationServiceCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, the lifecycle methods skip service calls because of their null
            // checks.
            locationService = null;
        }
    };

    // 好友回调
    interface SuccessCallback {
        /**
         * Run by handleLocationShared only when the other user shares location.
         */
        void onSuccess();
    }
}
