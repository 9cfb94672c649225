package com.elnorex.phonelocation;

/**
 * The app under Robolectric: a device always gives the app a native library folder, Robolectric
 * gives none, and Fresco's SoLoader needs one. Everything else is MyApplication's own start.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = System.getProperty("java.io.tmpdir");
        super.onCreate();
    }
}
