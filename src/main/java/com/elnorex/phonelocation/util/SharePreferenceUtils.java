/*
 * Wraps one static SharedPreferences that initSharePreference opens and that must be set before
 * get or put. Both pick the typed accessor from the runtime type of the value, so a key stored
 * through put with an Integer must be read with an Integer default.
 */
package com.elnorex.phonelocation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. get returns a value of the default's type.
 */
public class SharePreferenceUtils {

    private static SharedPreferences preferences;

    public static void initSharePreference(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static Object get(String key, Object defaultValue) {
        if (defaultValue instanceof Boolean) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return preferences.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Float) {
            return preferences.getFloat(key, (Float) defaultValue);
        }
        // Any other default, null included, reads as a string, so the default here must be a
        // String or null.
        return preferences.getString(key, (String) defaultValue);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Other types are saved as their toString text; a null value writes a null string,
            // which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        editor.apply();
    }
}
