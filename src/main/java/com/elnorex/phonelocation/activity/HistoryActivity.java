/*
 * Shows one user's location track for today, yesterday or the day before on a Baidu map. initViews
 * reads a phone number and a start LatLng from the intent, builds three day tabs, centers the map
 * on the start point and asks HistoryService for today's history; each tab selection asks again
 * for its day. Replies come back as a HistoryService.Histories EventBus event, which dismisses the
 * loading dialog and, through showHistory and drawTrack, redraws the track as a polyline with
 * start and end markers, zoomed to fit. The map view's lifecycle calls are forwarded from the
 * activity's own.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.HistoryService;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.DisplayUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity
        implements  BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private TabLayout tabLayout;
    private String phoneNumber;
    private LatLng latLng;
    /**
     * Label used in the empty-track toast; the tab listener sets it to match the selected day.
     */
    private String selectedDay = "今天";

    /**
     * Clears first, so an empty result also erases the previous day's track and markers.
     */
    private void drawTrack(List<LatLng> points) {
        baiduMap.clear();
        if (points == null || points.size() == 0) {
            Toast.makeText(activity, "没有找到" + selectedDay + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        } else {
            // If the polyline cannot be added, the error is printed and the markers and camera
            // move still happen.
            try {
                OverlayOptions polylineOptions = new PolylineOptions()
                        .width(13)
                        .color(getResources().getColor(R.color.colorPrimaryDark))
                        .points(points);
                Polyline polyline = (Polyline) baiduMap.addOverlay(polylineOptions);
                polyline.setZIndex(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LatLng src = points.get(0);
            BitmapDescriptor startPoint = BitmapDescriptorFactory.fromResource(R.mipmap.ic_start);
            OverlayOptions startOption = new MarkerOptions().position(src).icon(startPoint).zIndex(8).draggable(true);
            LatLng dest = points.get(points.size() - 1);
            BitmapDescriptor endPoint = BitmapDescriptorFactory.fromResource(R.mipmap.ic_end);
            OverlayOptions endOption = new MarkerOptions().position(dest).icon(endPoint).zIndex(8).draggable(true);
            baiduMap.addOverlay(startOption);
            baiduMap.addOverlay(endOption);
            // The center is the midpoint of the first and last points only, not of the whole
            // track.
            double centerLat = (src.latitude + dest.latitude) / 2;
            double centerLng = (src.longitude + dest.longitude) / 2;
            LatLng center = new LatLng(centerLat, centerLng);
            // zoom level used when no rank is below the distance
            int zoomLevel = 20;
            int[] mapRank = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000
                    , 5000, 2000, 1000, 500, 100, 50, 20, 0};
            // Zoom comes from the first rank below the straight-line distance between the two
            // ends, as i + 3. Example: a distance of 3000 passes every rank down to 5000 and stops
            // at 2000, index 10, giving zoom 13; 3000000 stops at index 0 for zoom 3. A distance
            // of 0, as when a track ends where it began, is below no rank and leaves zoom at 20.
            int len = (int) DistanceUtil.getDistance(src, dest);
            for (int i = 0; i < mapRank.length; i++) {
                if (mapRank[i] < len) {
                    zoomLevel = i + 3;
                    break;
                }
            }
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(center, zoomLevel);
            baiduMap.animateMapStatus(update);
        }
    }

    /**
     * Without a network the activity shows a toast and closes itself. Otherwise the loading dialog
     * stays up until historyEvent dismisses it.
     */
    private void queryHistory(String day) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showDefaultLoading();
        HistoryService.queryLocationHistory(new QueryLocationHistoryDto().setDay(day).setOtherUserName(phoneNumber));
    }


    /**
     * Hides the map view's second child when it is an ImageView or ZoomControls, then turns off
     * the built-in zoom controls; runs from onMapLoaded.
     */
    private void hideZoomControls() {
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    /**
     * A null list returns without touching the map; an empty one reaches drawTrack, which clears
     * the map and shows the no-track toast.
     */
    private void showHistory(List<LocationHistory> histories) {
        if (histories == null) return;
        List<LatLng> points = new ArrayList<>();
        for (LocationHistory history: histories) {
            LatLng point = new LatLng(history.getLatituide(), history.getLogituide());
            points.add(point);
        }
        drawTrack(points);
    }

    /**
     * Falls back to the cached location when no start point came in or either coordinate is
     * exactly 0, then animates there at zoom 18.
     */
    private void moveToCurrentLocation() {
        LocationCache cache = new LocationCache(this);
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(cache.getLatitude(), cache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public static void launch(Context context, String phoneNumber, LatLng latLng) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        // The LatLng travels as a Parcelable extra and is read back with getParcelableExtra in
        // initViews.
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }


    @Override
    public void initViews() {
        // Registered before the first query so that its reply has a subscriber.
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("历史足迹");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            latLng = getIntent().getParcelableExtra("latLng");
        }
        //获取地图控件引用
        mapView = (MapView) findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        //不显示室内地图
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        TextView mapNo = (TextView) findViewById(R.id.tvMapBaiduNo);
        if (!TextUtils.isEmpty(AppConfig.getConfig("MAP_NO"))) {
            mapNo.setText(AppConfig.getConfig("MAP_NO"));
        }
        // The first addTab selects tab 0 before the listener is attached, so no query fires for
        // it; the query for today at the end of initViews covers that day.
        for (int index = 0; index < 3; index++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView timeCustom = new TextView(this);
            if (index == 0) {
                timeCustom.setText("今天\n" + TimeUtils.getDateLabel(0));
            } else if (1 == index) {
                timeCustom.setText("昨天\n" + TimeUtils.getDateLabel(-1));
            } else if (2 == index) {
                timeCustom.setText("前天\n" + TimeUtils.getDateLabel(-2));
            }
            timeCustom.setGravity(Gravity.CENTER);
            timeCustom.setTextSize(DisplayUtils.dp2px(5.0F));
            tab.setCustomView(timeCustom);
            tabLayout.addTab(tab);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is today (offset 0), 1 yesterday (-1), 2 the day before (-2); the
                // offset goes to TimeUtils.getDateString to form the query day.
                int position = tab.getPosition();
                int offsetDay = 0;
                selectedDay = "今天";
                if (position == 1) {
                    offsetDay = -1;
                    selectedDay = "昨天";
                } else if (position == 2) {
                    offsetDay = -2;
                    selectedDay = "前天";
                }
                String historyDay = TimeUtils.getDateString(offsetDay);
                queryHistory(historyDay);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        moveToCurrentLocation();

        queryHistory(TimeUtils.getDateString(0));
    }

    /**
     * Delivered on the main thread. A null list still dismisses the loading dialog but leaves the
     * map unchanged.
     */
    // Histories, not List: EventBus would hand this List subscriber every List posted, products too.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(HistoryService.Histories histories) {
        dismissLoadingDialog();
        if (histories != null) {
            showHistory(histories);
        }
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs BaseActivity's cleanup first; then this activity leaves EventBus
        // and the map view is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();

    }

    @Override
    protected void onPause() {
        // Forwarded so the map view pauses and resumes together with the activity.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map view add its own state to the saved bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    /**
     * Status-change callbacks are required by the listener interface but do nothing here.
     */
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
}
