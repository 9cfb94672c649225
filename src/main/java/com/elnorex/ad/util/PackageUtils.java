/*
 * Wraps PackageManager and intent calls. isInstalled reports whether a package name resolves,
 * openUrl shows a link in whatever app views it, and launchApp starts a package's launcher
 * activity.
 */
package com.elnorex.ad.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

public class PackageUtils {
    public static boolean isInstalled(Context context,String packageName){
        // Null or empty names count as not installed without querying the package manager.
        if(packageName==null|| "".equals(packageName)){
            return false;
        }
        try{
            // Unknown names throw NameNotFoundException; the flag also matches packages removed
            // with their data kept.
            context.getPackageManager().getApplicationInfo(packageName,PackageManager.GET_UNINSTALLED_PACKAGES);
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
        return true;
    }
    public static void openUrl(Activity activity,String url){
        Uri uri= Uri.parse(url);
        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
        try{
            activity.startActivity(intent);
        }catch(ActivityNotFoundException e){
            Toast.makeText(activity,"异常",Toast.LENGTH_SHORT).show();
        }
    }
    public static void launchApp(Context context,String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null when the package has no launcher activity, and then nothing happens.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
