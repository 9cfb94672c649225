/*
 * Shows on a Baidu map where the phone number passed in the arguments was last located. initViews
 * wires the views and map, registers with EventBus and requests the last location. A
 * LocationHistory event then reaches lastLocation, and refreshMap centres the map, draws a marker
 * and fills the time and address texts. If the number cannot be located exactly, the not-found
 * dialog can geocode the number's region city on a worker thread instead. The static
 * LocationHandler turns numbered messages into UI actions on the main thread, so the worker drives
 * loading, toasts and map updates only through it.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.ixlatia.zhaorentong.R;
import com.elnorex.ad.util.HttpClient;
import com.elnorex.phonelocation.activity.session.LocationApi;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.dialog.MapNavigationDialog;
import com.elnorex.phonelocation.help.NumberAddressHelper;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.TimeUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * Of the map callbacks, only onMapLoaded does any work; the status-change methods are empty.
 */
public class LocationFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private TextView timeText;
    private TextView addressText;
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private String phoneNumber;
    /**
     * Created in initViews and set to null in onDestroy. refreshMap and the worker in queryAddress
     * treat null as "fragment destroyed" and stop.
     */
    private LocationHandler handler;

    /**
     * The handler is static and holds the fragment only weakly, so queued messages do not keep a
     * destroyed fragment alive. Messages that arrive after the fragment is collected are dropped.
     */
    private static class LocationHandler extends Handler {
        WeakReference<LocationFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            // Codes: 3 shows loading, 4 hides it, 6 shows the region-city toast, 7 opens the
            // not-found dialog and 8 reports that the region could not be found. Any other code is
            // ignored.
            switch (msg.what) {
                case 3:
                    fragment.showLoadingDialog(true);
                    break;
                case 4:
                    fragment.dismissLoading();
                    break;
                case 6:
                    // obj is the city string that queryAddress passes with obtainMessage(6, city).
                    fragment.showCityToast((String) msg.obj);
                    break;
                case 7:
                    fragment.showNotFoundDialog();
                    break;
                case 8:
                    ToastUtils.show(fragment.getActivity(), "无法找到该号码归属地！");
                    break;
                default:
                    break;
            }

        }

        private LocationHandler(LocationFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
    }

    /**
     * Null until a valid history or a geocoded city arrives. refreshMap replaces a null or zero
     * coordinate with the cached device location.
     */
    private LatLng location;
    private LocationHistory locationHistory;
    private ImageView refreshButton;
    private ImageView mapButton;

    public LatLng getLocation() {
        return location;
    }

    /**
     * The number is stored under "extra_bean", the same key initViews reads back into phoneNumber.
     */
    public static LocationFragment newInstance(String number) {
        Bundle args = new Bundle();
        args.putString("extra_bean", number);
        LocationFragment fragment = new LocationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void initViews(View view) {
        // Must exist before requestLastLocation runs below, because that call sends message 3
        // through it.
        handler = new LocationHandler(this);
        // A view made again for the same fragment keeps its registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mapButton = view.findViewById(R.id.iv2);
        refreshButton = view.findViewById(R.id.ivRefresh);
        addressText = view.findViewById(R.id.tvAddress);
        timeText = view.findViewById(R.id.tvLocationTime);
        refreshButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // phoneNumber stays null when there are no arguments, and it is then sent as-is in the
            // request.
            phoneNumber = bundle.getString("extra_bean");
        }
        mapView = view.findViewById(R.id.bmapView);//地图
        baiduMap = mapView.getMap();
        // The map shows the other user's position, so the device's own location layer and indoor
        // maps are turned off.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);//加载地图
        baiduMap.setOnMapStatusChangeListener(this);//地图改变
        // Runs last because it needs both the handler and phoneNumber set.
        requestLastLocation();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory mLastLocation) {
        applyHistory(mLastLocation);
        handler.sendEmptyMessage(4);
    }

    private void applyHistory(LocationHistory locationHistory) {
        // Both coordinates must be strictly positive; a latitude of 0 or any negative value counts
        // as "not located". In that case the toast reports that the friend is not using location
        // yet, and the old location stays.
        if (locationHistory != null && locationHistory.getLatituide() > 0 && locationHistory.getLogituide() > 0) {
            this.locationHistory = locationHistory;
            location = new LatLng(this.locationHistory.getLatituide(), this.locationHistory.getLogituide());
            refreshMap();
        } else {
            ToastUtils.show(getContext(), "该好友暂未使用定位");
        }
    }

    /**
     * Without a network only a toast is shown and no loading appears. Otherwise loading (3) is
     * shown and the request is fired without waiting; lastLocation later dismisses the loading.
     */
    private void requestLastLocation() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        handler.sendEmptyMessage(3);
        LocationApi.getLastLocation(new LastLocationDto().setOtherUserName(phoneNumber));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv2:
                // Navigation needs a target, so it is offered only once location has been set by a
                // history or a geocode.
                if (location != null) {
                    MapNavigationDialog dialog = new MapNavigationDialog(getActivity());
                    dialog.setLatLng(location);
                    dialog.show();
                } else {
                    ToastUtils.show(getContext(), "该好友暂未使用定位");
                }
                break;
            case R.id.ivRefresh:
                requestLastLocation();
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        initViews(view);
        TextView tvMapBaiduNo = view.findViewById(R.id.tvMapBaiduNo);
        // The map-number label is overwritten only when the MAP_NO config is non-empty; otherwise
        // the layout's text stays.
        if (!TextUtils.isEmpty(AppConfig.getConfig("MAP_NO"))) {
            tvMapBaiduNo.setText(AppConfig.getConfig("MAP_NO"));
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further events. Clearing and nulling the handler drops pending
        // messages and makes refreshMap and the worker thread return early.
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    private void showCityToast(String city) {
        // Runs before the toast because queryAddress has already stored location and
        // locationHistory for the map to show.
        refreshMap();
        // The region text may carry a mobile-carrier word; these three replacements leave just the
        // place name.
        city = city.replace("联通", "");
        city = city.replace("移动", "");
        city = city.replace("电信", "");
        Toast.makeText(getActivity(), "定位到该号码归属地：" + city, Toast.LENGTH_LONG).show();
    }

    private void refreshMap() {
        // After onDestroy the handler is null, so the destroyed map is not touched.
        if (handler == null) {
            return;
        }
        LocationCache locationCache = new LocationCache(getActivity());
        // Example: a location of (0.0, 116.4) fails the check and is replaced by the latitude and
        // longitude held in LocationCache.
        if (location == null || location.latitude == 0.0 || location.longitude == 0.0) {
            location = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        // Zoom 18 is a street-level view centred on the target.
        builder.target(location).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

        // Without a history the map is only recentred; no marker is drawn and the texts keep their
        // values.
        if (locationHistory == null) {
            return;
        }
        Timestamp timestamp = locationHistory.getLocationTime();
        String time = "";
        // time stays empty when the timestamp is null or 0 ms, so the label shows just its prefix.
        if (timestamp != null && timestamp.getTime() != 0)
            time = TimeUtils.format(timestamp.getTime(), "MM-dd HH:mm");
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
        MarkerOptions options = new MarkerOptions().position(location).icon(icon);
        // Clearing first removes any earlier marker, so only the current position is drawn.
        baiduMap.clear();
        baiduMap.addOverlay(options);
        timeText.setText("定位时间:" + time);
        addressText.setText(locationHistory.getAddress());
    }

    private void showNotFoundDialog() {
        // The dialog cannot be cancelled: the user must either locate the region or cancel.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Gets the number's region record and geocodes its city. The coordinates
                        // arrive later through message 6.
                        NumberAddressBean numberAddressBean = NumberAddressHelper.getNumberAddress(phoneNumber, context.getPackageName());
                        queryAddress(numberAddressBean.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    @Override
    public void onMapLoaded() {
        // Zoom controls are hidden only once the map has loaded, when its child views exist.
        hideZoomControls();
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

    private void hideZoomControls() {
        // Child 1 of the MapView is hidden only if it is an ImageView or ZoomControls.
        // showZoomControls(false) then hides the zoom controls through the map's own call.
        View child = mapView.getChildAt(1);
        /**
         * 缩放控件是ImageView或者ZoomControls，这里只针对ImageView与ZoomControls
         */
        if (child instanceof ImageView || child instanceof ZoomControls) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * The HTTP request runs on a new thread, because Android forbids network calls on the main
     * thread. All UI work goes back through the handler's messages.
     */
    private void queryAddress(final String city, final String mobileNo) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fragment may be destroyed between start() and run(), in which case
                    // nothing is requested.
                    if (handler == null) {
                        return;
                    }
                    String url = "http://api.map.baidu.com/geocoder?address=" + city + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String res = HttpClient.get(url);
                    Gson gson = new Gson();
                    PhoneAddressBean phoneAddressBean = gson.fromJson(res, PhoneAddressBean.class);
                    // Loading is dismissed before the status check, so it also closes when the
                    // reply is empty or not "OK". Those cases then return without any message.
                    handler.sendEmptyMessage(4);
                    if (phoneAddressBean == null || phoneAddressBean.getResult() == null || !"OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                        return;
                    }
                    phoneAddressBean.getResult().setPhoneNumber(mobileNo);
                    PhoneAddressBean.ResultBean.LocationBean locationBean = phoneAddressBean.getResult().getLocation();
                    // The fields are written on the worker thread. Message 6 then makes the main
                    // thread read them in refreshMap through showCityToast.
                    locationHistory = new LocationHistory().setLatituide(locationBean.getLat()).setLogituide(locationBean.getLng())
                            .setUserName(mobileNo).setAddress(city);
                    location = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                    handler.sendMessage(handler.obtainMessage(6, city));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }

    @Override
    public void onPause() {
        // The MapView must get the fragment's lifecycle calls to pause, resume and save its own
        // state.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // show and hide transactions do not call onPause or onResume, so the map is paused and
        // resumed here as well.
        if (hidden) {
            mapView.onPause();
        } else {
            mapView.onResume();
        }
    }
}
