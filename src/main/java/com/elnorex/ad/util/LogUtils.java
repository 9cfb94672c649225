/*
 * Holds a static debug flag that log checks, returning early while it is false.
 */
package com.elnorex.ad.util;

public class LogUtils {
    private static boolean isDebug=false;
    public static void log(String msg) {
        if(!isDebug) return;
    }
}
