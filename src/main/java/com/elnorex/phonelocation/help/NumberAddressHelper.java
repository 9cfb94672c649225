package com.elnorex.phonelocation.help;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.NumberAddressBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Looks up a number's home region in the number-segment table that ships in the assets of the
 * package named by packageName (number_segments.txt: first seven digits, province, city, area
 * code, carrier). A number whose segment is not listed gets a bean with empty fields.
 */
public class NumberAddressHelper {
    private static final String TABLE = "number_segments.txt";

    public static NumberAddressBean getNumberAddress(String phone, String packageName) {
        NumberAddressBean bean = new NumberAddressBean();
        if (phone == null || phone.length() < 7) {
            return bean;
        }
        String segment = phone.substring(0, 7);
        try {
            Context context = MyApplication.instance.createPackageContext(packageName, 0);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(TABLE), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split(",");
                    if (f.length == 5 && f[0].equals(segment)) {
                        return bean.setProvince(f[1]).setCity(f[2]).setArea(f[3]).setType(f[4]);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
