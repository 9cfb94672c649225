package com.elnorex.phonelocation.json;

import c.c.a.f_2;
import c.c.a.g_2;

import com.elnorex.phonelocation.json.adapter.BooleanTypeAdapter;
import com.elnorex.phonelocation.json.adapter.DoubleTypeAdapter;
import com.elnorex.phonelocation.json.adapter.IntegerTypeAdapter;
import com.elnorex.phonelocation.json.adapter.LongTypeAdapter;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * A fresh instance is built on every call, as in toJson, so nothing is cached between calls.
     */
    public static <T> T fromJson(String strJson, Type typeOfT) {
        return JsonUtils.createGson().j(strJson, typeOfT);
    }

    public static f_2 createGson() {
        g_2 gsonBuilder = new g_2();
        gsonBuilder.d();
        // Each adapter is paired with both the wrapper class and the primitive TYPE, so boxed and
        // primitive fields are handled alike.
        gsonBuilder.c(Integer.class, new IntegerTypeAdapter());
        gsonBuilder.c(Integer.TYPE, new IntegerTypeAdapter());
        gsonBuilder.c(Boolean.class, new BooleanTypeAdapter());
        gsonBuilder.c(Boolean.TYPE, new BooleanTypeAdapter());
        gsonBuilder.c(Double.class, new DoubleTypeAdapter());
        gsonBuilder.c(Double.TYPE, new DoubleTypeAdapter());
        gsonBuilder.c(Long.class, new LongTypeAdapter());
        gsonBuilder.c(Long.TYPE, new LongTypeAdapter());
        return gsonBuilder.b();
    }



    public static String toJson(Object object) {
        return JsonUtils.createGson().r(object);
    }
}
