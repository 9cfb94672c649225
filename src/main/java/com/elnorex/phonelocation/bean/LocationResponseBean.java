package com.elnorex.phonelocation.bean;

import com.elnorex.phonelocation.net.ResponseHead;

/**
 * A location answer as PayDao.onLocationQuery reads it: a head and the location found.
 */
public class LocationResponseBean {
    private ResponseHead head;
    private LocationInfo data;

    public ResponseHead getHead() {
        return head;
    }

    public LocationInfo getData() {
        return data;
    }

    /**
     * The location found; PayDao hands it on to its LocationCallback unread.
     */
    public static class LocationInfo {
    }
}
