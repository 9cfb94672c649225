package com.elnorex.ad.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.elnorex.ad.bean.AdItem;

/**
 * Downloads an ad's APK with the system's DownloadManager into the public Download folder, with a
 * notification that stays until it is done. The caller passes no context, so the running
 * application is used.
 */
public class AdDownloadHelper {

    public static final AdDownloadHelper instance = new AdDownloadHelper();

    public long download(AdItem item) {
        Context context = currentApplication();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getAd_apkurl()));
        request.setTitle(item.getAd_name());
        request.setDescription("正在下载" + item.getAd_name());
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, item.getAd_packagename() + ".apk");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
