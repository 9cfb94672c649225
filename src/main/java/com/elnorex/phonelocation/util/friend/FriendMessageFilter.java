package com.elnorex.phonelocation.util.friend;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops a FRIEND_REQUEST push that carries nothing or that was already delivered once, so one
 * request opens one dialog.
 */
public class FriendMessageFilter {

    private static final Set<String> delivered = new HashSet<String>();

    public static synchronized boolean isFiltered(String msg) {
        return TextUtils.isEmpty(msg) || !delivered.add(msg);
    }
}
