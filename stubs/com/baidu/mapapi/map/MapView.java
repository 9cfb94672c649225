// Stand-in for the Baidu map SDK's MapView: an empty frame that owns a BaiduMap and draws nothing.
// The map counts as loaded once the view is attached to a window.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(map::onLoaded);
    }

    // Nothing is drawn, so the lifecycle calls have no tiles or renderer to pause, resume or free.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    // The stand-in has no zoom buttons to show or hide.
    public void showZoomControls(boolean show) {
    }
}
