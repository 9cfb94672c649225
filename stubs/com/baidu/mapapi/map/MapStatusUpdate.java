// Stand-in for the Baidu map SDK's MapStatusUpdate: the camera that BaiduMap moves to.
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
