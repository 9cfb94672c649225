// Stand-in for the Baidu panorama SDK's MKGeneralListener: the result of BMapManager.init.
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int error);
}
