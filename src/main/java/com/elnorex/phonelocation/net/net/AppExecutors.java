package com.elnorex.phonelocation.net.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for blocking server calls and for going back to the main thread.
 */
public class AppExecutors {

    private static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(3);

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        MAIN.post(runnable);
    }
}
