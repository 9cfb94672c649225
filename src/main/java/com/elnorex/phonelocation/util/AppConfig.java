/*
 * Reads app settings and package facts through one static context, which is MyApplication.instance
 * when set, else the application context stored by init. getConfig checks a JVM system property
 * prefixed with "app." first. It then falls back to a properties file from assets, which
 * loadConfig reads once as UTF-8 and caches for the process. The remaining helpers ask the
 * PackageManager about this or another package and return "" where a lookup fails.
 */
package com.elnorex.phonelocation.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnorex.phonelocation.MyApplication;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * App settings from assets/app_config.properties (a JVM property "app.KEY" wins), and the app's
 * name, version and icon from its package.
 */
public class AppConfig {

    private static Context appContext;

    private static Properties config;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Context context() {
        // Prefers MyApplication.instance, so callers that run before init still get a context once
        // the application object exists; loadConfig is the only caller that checks for a null
        // result.
        return MyApplication.instance != null ? MyApplication.instance : appContext;
    }

    public static String getConfig(String key) {
        // A set property skips the file entirely, e.g. with app.API_URL set, getConfig("API_URL")
        // returns that value without opening assets.
        String value = System.getProperty("app." + key);
        if (value != null) {
            return value;
        }
        // Keys missing from the file give "" rather than null, so callers can test with isEmpty
        // alone.
        return loadConfig().getProperty(key, "");
    }

    /**
     * Synchronized so two threads making the first call do not both read the file and overwrite
     * each other's cache.
     */
    private static synchronized Properties loadConfig() {
        if (config == null) {
            Properties properties = new Properties();
            Context context = context();
            if (context == null) {
                // Not cached, so a later call retries the load once a context exists.
                return properties;
            }
            try (InputStream in = context.getAssets().open("app_config.properties")) {
                properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing or unreadable file is only logged; whatever was loaded, possibly
                // nothing, is still cached below and not retried.
                e.printStackTrace();
            }
            config = properties;
        }
        return config;
    }

    public static String getDefaultDownloadUrl() {
        return getConfig("DOWNLOAD_URL");
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAppName() {
        Context context = context();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppTitle() {
        return getAppName();
    }

    public static int getAppIcon() {
        return context().getApplicationInfo().icon;
    }

    public static String getVersionName() {
        try {
            return context().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getMetaData(String name) {
        try {
            ApplicationInfo info = context().getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Manifest meta-data may hold ints or booleans, so String.valueOf turns, e.g., an
            // integer 7 into "7".
            if (info.metaData != null && info.metaData.get(name) != null) {
                return String.valueOf(info.metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAppInstalled(String packageName) {
        try {
            // The returned info is unused; only the thrown NameNotFoundException marks the package
            // as absent.
            context().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Nothing happens without a view, since the window token comes from it.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
