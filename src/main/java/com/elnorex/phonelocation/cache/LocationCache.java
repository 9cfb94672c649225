/*
 * Keeps the last known latitude and longitude as text in a store named "cache", and returns fixed
 * default coordinates when nothing was saved. The setters write the decimal text of a double, and
 * the getters parse it back.
 */
package com.elnorex.phonelocation.cache;

import android.content.Context;

import com.elnorex.phonelocation.util.SharedStore;

public class LocationCache {
    SharedStore store;

    public LocationCache(Context context) {
        this.store = new SharedStore(context, "cache");
    }

    public double getLatitude() {
        String l = this.store.getString("latitude", null);
        // A missing or empty value yields the default. Any other text goes to Double.parseDouble,
        // which throws on non-numeric text.
        if (l == null || l.isEmpty()) {
            return 39.915119d;
        }
        return Double.parseDouble(l);
    }

    public double getLongitude() {
        String l = this.store.getString("longitude", null);
        if (l == null || l.isEmpty()) {
            return 116.403963d;
        }
        return Double.parseDouble(l);
    }

    public void setLatitude(double latitude) {
        this.store.putString("latitude", latitude + "");
    }

    public void setLongitude(double longitude) {
        this.store.putString("longitude", longitude + "");
    }
}
