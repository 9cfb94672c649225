// Stand-in for the Baidu map SDK's PolylineOptions: keeps the points and z-index; width and
// colour only matter for drawing, which the stand-in does not do.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class PolylineOptions extends OverlayOptions {
    private List<LatLng> points;
    int zIndex;

    public PolylineOptions width(int width) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getZIndex() {
        return zIndex;
    }

    @Override
    Overlay createOverlay() {
        return new Polyline(this);
    }
}
