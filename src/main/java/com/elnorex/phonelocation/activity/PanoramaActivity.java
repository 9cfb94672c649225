/*
 * Shows a street-level panorama for a coordinate passed in the "latLng" extra by start. A
 * BMapManager is created and initialized before the base class's onCreate runs. initViews sets up
 * the PanoramaView and calls showPanorama. That method falls back to the cached location when the
 * coordinate is missing, converts it from the COMMON coordinate type, and loads it when the
 * network is available. The load callbacks switch the view's visibility, and the view is destroyed
 * in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.ixlatia.zhaorentong.R;
import com.elnorex.phonelocation.cache.LocationCache;
import com.elnorex.phonelocation.util.NetworkUtils;

/**
 * 街景全景 Activity
 */

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    private LatLng location;
    private PanoramaView panoramaView;

    /**启动街景全景 Activity
     * @param activity Activity
     */
    public static void start(Context activity, LatLng latLng) {
        Intent intent = new Intent(activity, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_panorama;
    }

    @Override
    public void initViews() {
        showBackButton();
        setTitle("街道全景");

        if (getIntent() != null) {
            location = getIntent().getParcelableExtra("latLng");
        }

        panoramaView = (PanoramaView) findViewById(R.id.panorama);
        // Requests middle-definition panorama images.
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);

        showPanorama();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BMapManager mapManager = new BMapManager(getApplicationContext());
        // The listener does nothing with the init error code.
        mapManager.init(iError -> {
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // panoramaView is null if initViews never ran.
        if (panoramaView != null) {
            panoramaView.destroy();
        }
    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onLoadPanoramaEnd(String jsonStr) {
        // Posts the visibility change through runOnUiThread, so it happens on the main thread
        // whatever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                panoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String jsonStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the view's layout space, unlike the GONE used when there is no
                // network.
                panoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDescriptionLoadEnd(String jsonStr) {

    }

    @Override
    public void onCustomMarkerClick(String jsonStr) {

    }

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }

    @Override
    public void onMessage(String jsonStr, int errCode) {

    }

    private void showPanorama() {
        // A zero latitude or a zero longitude counts as missing. For example, (0, 30) is replaced
        // by the cached location.
        if (location == null || location.latitude == 0 || location.longitude == 0) {
            LocationCache locationCache = new LocationCache(activity);
            location = new LatLng(locationCache.getLatitude(), locationCache.getLongitude());
        }
        //新建Converter
        CoordinateConverter coordinateConverter = new CoordinateConverter();
//设置坐标类型
        coordinateConverter.from(CoordinateConverter.CoordType.COMMON);
        coordinateConverter.coord(location);
        // The converted desLatLng is what gets loaded, not location.
        LatLng desLatLng = coordinateConverter.convert();
        double latitude = desLatLng.latitude;
        double longitude = desLatLng.longitude;
        if (NetworkUtils.isNetworkAvailable(this)) {
            // setPanorama takes longitude first, then latitude.
            panoramaView.setPanorama(longitude, latitude);
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            panoramaView.setVisibility(View.GONE);
            Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT).show();
        }
    }
}
