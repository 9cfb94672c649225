// Stand-in for the Baidu map SDK's BaiduMap: keeps the camera and the overlays the app gives it,
// so a run can read them back; draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    private final List<OverlayOptions> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private OnMapLoadedCallback loadedCallback;
    private boolean loaded;

    BaiduMap() {
    }

    /** Called by MapView once it is attached; the callback runs once per map. */
    void onLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    // Nothing is drawn: no location layer, no indoor map.
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setIndoorEnable(boolean enabled) {
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    // The listener reports the user's gestures; a map that is never touched has none to report.
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
    }

    /** Moves the camera at once: there is no animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public Overlay addOverlay(OverlayOptions options) {
        overlays.add(options);
        return options.createOverlay();
    }

    public void clear() {
        overlays.clear();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /** The options of every overlay added since the last clear(), in order. */
    public List<OverlayOptions> getOverlays() {
        return new ArrayList<>(overlays);
    }
}
