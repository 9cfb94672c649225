/*
 * An instance wrapper over one private preferences file chosen by name, reading and writing string
 * values.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file for string values.
 */
public class SharedStore {

    private final SharedPreferences preferences;

    public SharedStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, while readers in this process see the value at
        // once.
        preferences.edit().putString(key, value).apply();
    }
}
