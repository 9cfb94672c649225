/*
 * Runs blocking work on a shared pool of three background threads, and posts callbacks to the
 * Android main thread.
 */
package com.elnorex.phonelocation.net.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for blocking server calls and for going back to the main thread.
 */
public class AppExecutors {

    /**
     * Daemon threads do not keep the JVM alive. Jobs beyond three wait in the fixed pool's
     * unbounded queue.
     */
    private static final ExecutorService NETWORK_IO = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "network-io");
        thread.setDaemon(true);
        return thread;
    });

    public static void runNetworkIO(Runnable runnable) {
        NETWORK_IO.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        // The runnable runs on the UI thread after the messages already queued there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
