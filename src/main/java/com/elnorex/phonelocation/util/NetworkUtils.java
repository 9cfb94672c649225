/*
 * Connectivity helpers built on the ConnectivityManager and TelephonyManager system services; each
 * treats a missing service the same as having no network.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The mobile operator's name (e.g. 中国移动), else the active network's type name.
     */
    public static String getNetName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        // Empty means the telephony service has no operator name, so the active network's type
        // name is used instead; with no active network the result is "".
        if (TextUtils.isEmpty(name)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            name = info == null ? "" : info.getTypeName();
        }
        return name;
    }
}
