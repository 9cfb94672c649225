package com.elnorex.phonelocation.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;

/**
 * Background location requests. While requests run (startRequest until stopRequest), it asks
 * every registered callback for a fix: once right away, then every three minutes. HomeFragment
 * stops the requests while it is visible and starts them again when it stops.
 */
public class PhoneLocationService extends Service {
    private static final long INTERVAL = 180000L;

    private final RemoteCallbackList<ILocationServiceCallback> callbacks = new RemoteCallbackList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable requestLocation = new Runnable() {
        @Override
        public void run() {
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).requestLocation();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            callbacks.finishBroadcast();
            handler.postDelayed(this, INTERVAL);
        }
    };

    private final ILocationService.Stub binder = new ILocationService.Stub() {
        @Override
        public void registerCallback(ILocationServiceCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(ILocationServiceCallback callback) {
            callbacks.unregister(callback);
        }

        @Override
        public void startRequest() {
            // Removing first keeps a single chain running when requests are started twice.
            handler.removeCallbacks(requestLocation);
            handler.post(requestLocation);
        }

        @Override
        public void stopRequest() {
            handler.removeCallbacks(requestLocation);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(requestLocation);
        callbacks.kill();
        super.onDestroy();
    }
}
