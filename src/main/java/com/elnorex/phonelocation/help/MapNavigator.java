/*
 * Checks whether given map apps are installed and opens navigation to a LatLng destination in one
 * of them. Every installed check goes through isPackageInstalled, which scans the full list of
 * installed packages. Each navigate method builds a URI for its app from the destination's
 * latitude and longitude and starts an activity for it, without checking that the app is
 * installed. If no app handles the intent, startActivity throws; the exception is caught and
 * printed, and only navigateToQqMap also shows a toast.
 */
package com.elnorex.phonelocation.help;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MapNavigator {
    public static boolean isAutonaviInstalled(Context context) {
        return isPackageInstalled(context, "com.autonavi.minimap");
    }

    /**
     * Collects every installed package name into a list and then tests membership, so the match is
     * exact and case-sensitive; if getInstalledPackages returns null the list stays empty and the
     * result is false.
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<>();
        // 从pinfo中将包名字逐一取出，压入packageNames中
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                packageNames.add(pn);
            }
        }
        return packageNames.contains(pkgName);
    }

    public static boolean isBaiduMapInstalled(Context context) {
        return isPackageInstalled(context, "com.baidu.BaiduMap");
    }

    public static boolean isTencentMapInstalled(Context context) {
        return isPackageInstalled(context, "com.tencent.map");
    }

    /**
     * 打开高德地图
     *
     * @param context 上下文
     * @param latLng  目的地经纬度
     */
    public static void navigateToAmap(Context context, LatLng latLng) {
        try {
            // Intent.getIntent parses the URI string; for a destination of 39.9, 116.4 the URI
            // ends in "&lat=39.9&lon=116.4&dev=0".
            Intent intents = Intent
                    .getIntent("androidamap://navi?sourceApplication="
                            + AppConfig.getAppName() + "&poiname=" + "目的地" + "&lat="
                            + latLng.latitude + "&lon=" + latLng.longitude
                            + "&dev=" + 0);
            context.startActivity(intents);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToBaiduMap(Context context, LatLng latLng) {
        // destination=纬度,经度|name:目的地名称，导航终点名称
        try {
            // The "#Intent;...;end" suffix makes getIntent build an intent with scheme bdapp,
            // limited to the com.baidu.BaiduMap package; coord_type declares the coordinates as
            // gcj02, and the LatLng values are passed through unconverted.
            Intent intent = Intent
                    .getIntent("intent://map/direction?destination=latlng:"
                            + latLng.latitude + "," + latLng.longitude + "|name:目的地&coord_type=gcj02&mode=driving&&src=appname"
                            + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToQqMap(Context context, LatLng latLng, String tvShopName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);//调用外部其它应用
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&to=tvShopName"
                    + "&tocoord=" + latLng.latitude + "," + latLng.longitude));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // The toast shows for any exception raised while building or starting the intent, not
            // only for a missing app.
            Toast.makeText(context, "未安装腾讯地图", Toast.LENGTH_SHORT).show();
        }
    }
}
