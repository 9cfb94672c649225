/*
 * Resolves the distribution channel name from manifest meta-data, else a configured value.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.text.TextUtils;

public class ChannelUtils {

    /**
     * The manifest's UMENG_CHANNEL, else the configured APP_MARKET.
     */
    public static String getChannel(Context context) {
        String channel = AppConfig.getMetaData("UMENG_CHANNEL");
        // Empty covers both a missing entry and getMetaData's "" on lookup failure.
        return TextUtils.isEmpty(channel) ? AppConfig.getConfig("APP_MARKET") : channel;
    }
}
