// Stand-in for the Baidu map SDK's CoordinateConverter. COMMON is the GCJ-02 system of the common
// Chinese map services, and the app sets GCJ-02 as the SDK's own system (MyApplication), so the
// conversion from COMMON into it is the identity.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        COMMON
    }

    private LatLng point;

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng point) {
        this.point = point;
        return this;
    }

    public LatLng convert() {
        return point;
    }
}
