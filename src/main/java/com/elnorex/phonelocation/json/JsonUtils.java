/*
 * Wraps Gson in a lenient configuration with custom adapters for integer, boolean, double and long
 * values, and uses it for both parsing and serialising.
 */
package com.elnorex.phonelocation.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.elnorex.phonelocation.json.adapter.BooleanTypeAdapter;
import com.elnorex.phonelocation.json.adapter.DoubleTypeAdapter;
import com.elnorex.phonelocation.json.adapter.IntegerTypeAdapter;
import com.elnorex.phonelocation.json.adapter.LongTypeAdapter;

import java.lang.reflect.Type;

public class JsonUtils {
    public static <T> T fromJson(String strJson, Type typeOfT) {
        return JsonUtils.createGson().fromJson(strJson, typeOfT);
    }

    /**
     * Builds a fresh Gson on every call, so fromJson and toJson share no state and each pays the
     * construction cost. Every adapter is registered for both the wrapper class and its primitive
     * TYPE, so fields declared as int or Integer, long or Long, and so on all go through the same
     * conversion.
     */
    public static Gson createGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setLenient();
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        gsonBuilder.registerTypeAdapter(Integer.TYPE, new IntegerTypeAdapter());
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanTypeAdapter());
        gsonBuilder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
        gsonBuilder.registerTypeAdapter(Double.TYPE, new DoubleTypeAdapter());
        gsonBuilder.registerTypeAdapter(Long.class, new LongTypeAdapter());
        gsonBuilder.registerTypeAdapter(Long.TYPE, new LongTypeAdapter());
        return gsonBuilder.create();
    }



    public static String toJson(Object object) {
        return JsonUtils.createGson().toJson(object);
    }
}
