// Stand-in for the Baidu location SDK's LocationClient: reports the device's position from
// Android's LocationManager (the last known fix at start, then updates every scan span) to the
// registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>(locationManager.getProviders(true));
        if (!option.openGps) {
            providers.remove(LocationManager.GPS_PROVIDER);
        }
        try {
            Location last = null;
            for (String provider : providers) {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (last != null) {
                final Location fix = last;
                mainHandler.post(() -> deliver(fix));
            }
            for (String provider : providers) {
                // A scan span below 1000 ms, including the default 0, still gets repeated updates
                // here because it is passed straight through as the minimum interval, whereas the
                // Baidu client takes such a span to mean locating only once.
                locationManager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without the location permission the real client reports a failed fix.
            mainHandler.post(() -> deliver(null));
        }
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(updates);
    }

    private void deliver(Location location) {
        BDLocation result = location == null
                ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null)
                : new BDLocation(location.getLatitude(), location.getLongitude(), addressOf(location));
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(result);
        }
    }

    private Address addressOf(Location location) {
        if (!option.needAddress || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.SIMPLIFIED_CHINESE)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }
}
