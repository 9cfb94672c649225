// Stand-in for the Baidu map SDK's SDKInitializer: there is no native engine to load, so it only
// takes the calls. The stand-in's map and converter work in GCJ-02, the system the app sets.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {
    }

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
    }
}
