// Stand-in for the Baidu panorama SDK's BMapManager: there is no key to check, so init reports
// success (error 0) to the listener.
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    public BMapManager(Context context) {
    }

    public boolean init(MKGeneralListener listener) {
        listener.onGetPermissionState(0);
        return true;
    }
}
