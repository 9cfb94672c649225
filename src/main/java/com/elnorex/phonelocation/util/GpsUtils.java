/*
 * Reports whether the GPS location provider is enabled, giving false when the location service is
 * unavailable.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

    public static boolean isGpsOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
