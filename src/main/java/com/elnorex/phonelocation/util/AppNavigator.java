package com.elnorex.phonelocation.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.net.net.CacheUtils;

public class AppNavigator {

    /** Shares the app with the default download link. */
    public static void shareApp(Context context) {
        send(context, AppConfig.getDefaultDownloadUrl());
    }

    /** Shares the app with the download link the server configured, else the default one. */
    public static void shareAppWithDownloadUrl(Context context) {
        send(context, CacheUtils.getLoginData().getConfig("app_download_url", AppConfig.getDefaultDownloadUrl()));
    }

    private static void send(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "我在用「" + AppConfig.getAppName() + "」查看好友位置，下载地址：" + url);
        Intent chooser = Intent.createChooser(intent, "分享到");
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
