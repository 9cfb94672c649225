// Stand-in for the Baidu map SDK's Polyline: the handle of a line on the map; its z-index goes
// back into the options the map keeps.
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    private final PolylineOptions options;

    Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setZIndex(int zIndex) {
        options.zIndex = zIndex;
    }
}
