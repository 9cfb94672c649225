/*
 * Sets up the process. onCreate prepares preferences, the cache, Fresco and the ad module's
 * channel and Umeng meta-data. The network, crash reporting, Umeng, JPush and Baidu Map SDKs wait
 * for the static initSdks, which MainActivity calls after the user agrees. attachBaseContext runs
 * an OPPO-only reflection call before onCreate. A static activity list supports
 * finishAllActivities, and the class registers itself for activity lifecycle callbacks.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.gta.utils.thirdParty.jPush.JPushHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.ad.handler.AdActionHandler;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.util.AppConfig;
import com.elnorex.phonelocation.util.ChannelUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned in onCreate, so it is null before the application object is created.
     */
    public static MyApplication instance;

    /**
     * 视为出栈
     *
     * @param activity
     */
    public static void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 视为入栈
     *
     * @param activity
     */
    public static void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public static void finishAllActivities() {
        // Walking from the end finishes the newest activity first and keeps the remaining indices
        // valid if an entry is removed during the loop.
        for (int index = activityStack.size() - 1; index >= 0; index--) {
            activityStack.get(index).finish();
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Called here so it runs before onCreate and any other setup.
        fixOppoFinalizer();
    }

    /**
     * Changed only through addActivity and removeActivity; the lifecycle callbacks in this class
     * leave it alone.
     */
    private static List<Activity> activityStack = new ArrayList<Activity>();

    public static void initSdks(Context applicationContext) {
        // A failure creating the HTTP client is printed and does not stop the other SDKs from
        // starting.
        try {
            HttpUtils.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", false);
        initUmeng(applicationContext);
        JPushHelper.getInstance().init(applicationContext, MainActivity.class);
        JPushHelper.getInstance().setDebugMode(false);
        initBaiduMap(applicationContext);
    }

    public static void initBaiduMap(Context applicationContext) {
        try {
            // Privacy consent is set before initialize. If either call throws, initialize is tried
            // once more outside the try, where a second failure propagates.
            SDKInitializer.setAgreePrivacy(applicationContext.getApplicationContext(), true);
            SDKInitializer.initialize(applicationContext);
        } catch (Exception e) {
            e.printStackTrace();
            SDKInitializer.initialize(applicationContext);
        }
        // Map coordinates use the GCJ02 system.
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }

    private static void initUmeng(Context applicationContext) {
        String appMarket = AppConfig.getConfig("APP_MARKET");
        // Only the value "360" is rewritten, to "c360"; other values, null included, pass
        // unchanged.
        String market = "360".equals(appMarket) ? "c360" : appMarket;
        UMConfigure.init(applicationContext, AppConfig.getConfig("UMENG_APPKEY"), market, UMConfigure.DEVICE_TYPE_PHONE, null);
        //设置页面统计方式为auto
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    public void fixOppoFinalizer() {
        // Compares the upper-cased manufacturer, so any casing of OPPO matches.
        if ("OPPO".equals(Build.MANUFACTURER.toUpperCase())) {
            try {
                // Stops the runtime's finalizer watchdog, the daemon that ends the process when a
                // finalizer runs too long. It does this by calling stop on the INSTANCE field
                // through reflection. Any failure, such as the class being absent, is caught and
                // printed.
                Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
                Method stopMethod = clazz.getSuperclass().getDeclaredMethod("stop");
                stopMethod.setAccessible(true);
                Field instanceField = clazz.getDeclaredField("INSTANCE");
                instanceField.setAccessible(true);
                stopMethod.invoke(instanceField.get(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Runs on every activity destruction.
        releaseResources();
    }

    private void releaseResources() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
        instance = this;


        // Preferences must be ready before MainActivity reads the stored permission flag during
        // its creation.
        SharePreferenceUtils.initSharePreference(this);
        //初始化缓存
        CacheUtils.init(this);
        Fresco.initialize(this);
        initUmengInfo();


        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.detectFileUriExposure();
            }
        }

    }

    private void initUmengInfo(){
        try
        {
            // Reads the manifest meta-data and copies the channel, Umeng key and Umeng channel
            // into AdActionHandler's static fields for the ad code; only NameNotFoundException is
            // caught.
            ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            AdActionHandler.appChannel=ChannelUtils.getChannel(getApplicationContext());
            AdActionHandler.umengAppKey=appInfo.metaData.getString("UMENG_APPKEY");
            AdActionHandler.umengChannel=appInfo.metaData.getString("UMENG_CHANNEL");
        }
        catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }
}
