// Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client uses the GPS
// switch, the scan span and the address switch; the rest shape results it does not make.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy
    }

    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public void setLocationMode(LocationMode mode) {
    }

    // Android reports WGS-84 and the stand-in client passes it on unchanged.
    public void setCoorType(String coorType) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAltitude(boolean needAltitude) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setNeedDeviceDirect(boolean needDirect) {
    }
}
