// Stand-in for the Baidu location SDK's BDLocation: a fix from Android's LocationManager and the
// address Android's Geocoder gives for it (empty when there is none). A failed fix carries
// Double.MIN_VALUE as latitude and longitude, as the real SDK does.
package com.baidu.location;

import android.location.Address;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String addrStr;

    BDLocation(double latitude, double longitude, Address address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = address == null ? "" : orEmpty(address.getAdminArea());
        this.city = address == null ? "" : orEmpty(address.getLocality());
        this.addrStr = address == null ? "" : orEmpty(address.getAddressLine(0));
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
