/*
 * Map screen that draws one user's location track for today, yesterday or the day before. initMap
 * registers for EventBus and reads the phone number and start point from the arguments. It then
 * builds three day tabs, centres the map and loads today's track. Each tab selection asks
 * HistoryService for that day, and historyEvent receives the points on the main thread and passes
 * them to drawTrack. MapView lifecycle calls are forwarded from the fragment's pause, resume,
 * hide, save and destroy.
 */
package com.elnorex.phonelocation.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.activity.session.HistoryService;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DisplayUtils;
import com.elnorex.phonelocation.util.NetworkUtils;
import com.elnorex.phonelocation.util.TimeUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseFragment implements BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private BaiduMap baiduMap;
    /**
     * Day name used in the empty-track toast. onTabSelected sets it before each load.
     */
    private String dayLabel = "今天";
    /**
     * Starting centre taken from the arguments. A null point or a zero coordinate falls back to
     * the cached location.
     */
    private LatLng latLng;
    private MapView mapView = null;
    private String phoneNumber;
    private TabLayout tabLayout;

    /**
     * The map is cleared first, so an empty day leaves a blank map alongside the toast.
     */
    private void drawTrack(List<LatLng> points) {
        this.baiduMap.clear();
        if (points == null || points.size() == 0) {
            Toast.makeText(this.context, "没有找到" + this.dayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }
        // If adding the line fails, the error is printed and drawing carries on with the markers.
        try {
            ((Polyline) this.baiduMap.addOverlay(new PolylineOptions().width(13).color(getResources().getColor(R.color.colorPrimaryDark)).points(points))).setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LatLng start = points.get(0);
        MarkerOptions startOption = new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_start));
        startOption.zIndex(8).draggable(true);
        LatLng end = points.get(points.size() - 1);
        MarkerOptions endOption = new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_end));
        endOption.zIndex(8).draggable(true);
        this.baiduMap.addOverlay(startOption);
        this.baiduMap.addOverlay(endOption);
        // The centre is the midpoint of the first and last points, not of the whole track.
        LatLng center = new LatLng((start.latitude + end.latitude) / 2.0d, (start.longitude + end.longitude) / 2.0d);
        // Pick a zoom level from the distance between start and end points
        int[] mapRank = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        int distance = (int) DistanceUtil.getDistance(start, end);
        int i = 0;
        // i counts the ranks that are at or above the distance. For 3,000 m, ranks 2000000 down to
        // 5000 pass and 2000 stops, so i is 10 and the zoom is 13. For 0 m all 17 pass and the
        // zoom is 20, and anything over 2,000,000 m gives zoom 3.
        while (i < mapRank.length && mapRank[i] >= distance) {
            i++;
        }
        this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, i + 3));
    }

    private void loadHistory(String day) {
        // Without a network only a toast appears and no request goes out. Otherwise the loading
        // dialog stays up until historyEvent dismisses it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(this.context, "请连接网络", Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        HistoryService.queryLocationHistory(new QueryLocationHistoryDto().setDay(day).setOtherUserName(this.phoneNumber));
    }

    private void hideZoomControls() {
        // Child 1 of the MapView is hidden when it is an ImageView or a ZoomControls, and the
        // built-in zoom controls are then switched off.
        View child = this.mapView.getChildAt(1);
        // INVISIBLE hides the view but keeps its layout space.
        if (child != null && (child instanceof ImageView) || (child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        this.mapView.showZoomControls(false);
    }

    private void showHistory(List<LocationHistory> list) {
        // A null list leaves the previous track on the map. An empty list reaches drawTrack, which
        // clears the map and reports that no record was found.
        if (list != null) {
            List<LatLng> points = new ArrayList<>();
            for (LocationHistory history : list) {
                points.add(new LatLng(history.getLatituide(), history.getLogituide()));
            }
            drawTrack(points);
        }
    }

    /**
     * The cache is read only when the argument point is missing or has a zero coordinate. Zoom 18
     * then focuses closely on that point.
     */
    private void moveToCurrentLocation() {
        LocationCache locationCache = new LocationCache(getActivity());
        if (this.latLng == null || this.latLng.latitude == 0.0d || this.latLng.longitude == 0.0d) {
            this.latLng = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(this.latLng).zoom(18.0f);
        this.baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public static HistoryFragment newInstance(String phoneNumber, LatLng latLng) {
        HistoryFragment historyFragment = new HistoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putParcelable("latLng", latLng);
        historyFragment.setArguments(bundle);
        return historyFragment;
    }

    // Histories, not List: EventBus would hand this List subscriber every List posted, products too.
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(HistoryService.Histories list) {
        // Has no counter, so any Histories event dismisses loading and redraws the track.
        dismissLoading();
        if (list != null) {
            showHistory(list);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_history, container, false);
        initMap(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before the map is destroyed keeps later history events from drawing on it.
        EventBus.getDefault().unregister(this);
        this.mapView.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment hidden among its siblings is not paused by the framework, so the map is
        // paused and resumed here instead.
        if (hidden) {
            this.mapView.onPause();
        } else {
            this.mapView.onResume();
        }
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
    }

    @Override
    public void onPause() {
        // The map is paused before the fragment, and resumed before it in onResume.
        this.mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        this.mapView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.mapView.onSaveInstanceState(bundle);
    }

    public void initMap(View view) {
        // Registration comes before loadHistory at the end of this method, so the first answer has
        // a receiver.
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            this.phoneNumber = getArguments().getString("phoneNumber");
            this.latLng = getArguments().getParcelable("latLng");
        }
        this.mapView = (MapView) view.findViewById(R.id.bmapView);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        this.baiduMap = this.mapView.getMap();
        this.baiduMap.setMyLocationEnabled(false);
        this.baiduMap.setIndoorEnable(false);
        this.baiduMap.setOnMapLoadedCallback(this);
        this.baiduMap.setOnMapStatusChangeListener(this);
        // Tab 0 starts with the checked background. Tab 2 takes its label from TimeUtils for two
        // days back, while its toast label is fixed.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = this.tabLayout.newTab();
            TextView textView = new TextView(getActivity());
            if (i == 0) {
                textView.setText("今天");
                textView.setBackgroundResource(R.drawable.tab_check_background);
            } else if (1 == i) {
                textView.setText("昨天");
            } else if (2 == i) {
                textView.setText(TimeUtils.getDateLabel(-2));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(DisplayUtils.dp2px(5.0f));
            textView.setPadding(0, 10, 10, 0);
            tab.setCustomView(textView);
            this.tabLayout.addTab(tab);
        }
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // The label and offset are reset first, so any position other than 1 or 2 loads
                // today. Position 1 maps to -1 and position 2 to -2.
                HistoryFragment.this.dayLabel = "今天";
                int offsetDay = 0;
                if (position == 1) {
                    offsetDay = -1;
                    HistoryFragment.this.dayLabel = "昨天";
                } else if (position == 2) {
                    offsetDay = -2;
                    HistoryFragment.this.dayLabel = "前天";
                }
                // The selected tab gets the checked background, and onTabUnselected restores the
                // default on the previous tab.
                tab.getCustomView().setBackgroundResource(R.drawable.tab_check_background);
                loadHistory(TimeUtils.getDateString(offsetDay));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().setBackgroundResource(R.drawable.tab_default_background);
            }
        });
        moveToCurrentLocation();
        loadHistory(TimeUtils.getDateString(0));
    }
}
