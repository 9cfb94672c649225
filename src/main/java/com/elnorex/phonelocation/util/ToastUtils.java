/*
 * Shows a toast at once, short by default, or with a given Toast duration constant.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String msg) {
        showWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showWithDuration(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
