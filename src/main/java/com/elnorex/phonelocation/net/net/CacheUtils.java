/*
 * Keeps the saved account and the last login answer as JSON strings in the private "cache"
 * preferences file, and derives feature access from that stored login. init must run before any
 * setter, because setters use preferences directly. Reads made before init go through read, which
 * then returns null, so the getters give empty defaults. Every getter parses the stored JSON
 * again, so a change to a returned object is not saved until it is passed back to a setter.
 */
package com.elnorex.phonelocation.net.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnorex.phonelocation.json.JsonUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * The saved account and the last login answer, kept in SharedPreferences as JSON.
 */
public class CacheUtils {

    private static final String KEY_USER_PASSWORD = "user_password";

    private static final String KEY_LOGIN_DATA = "login_data";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /** The saved account; its fields are empty when none is saved. */
    public static UserPassword getUserPassword() {
        UserPassword userPassword = read(KEY_USER_PASSWORD, UserPassword.class);
        return userPassword == null ? new UserPassword() : userPassword;
    }

    public static void setUserNamePassword(String userName, String password) {
        UserPassword userPassword = new UserPassword();
        userPassword.userName = userName;
        userPassword.password = password;
        // apply writes to disk in the background, but the next read already sees the new value.
        preferences.edit().putString(KEY_USER_PASSWORD, JsonUtils.toJson(userPassword)).apply();
    }

    /** The last login answer; an empty one before any login. */
    public static LoginVO getLoginData() {
        LoginVO loginVO = read(KEY_LOGIN_DATA, LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        preferences.edit().putString(KEY_LOGIN_DATA, JsonUtils.toJson(loginVO)).apply();
    }

    /** True when the logged-in user has bought the feature and it has not expired. */
    public static boolean canUse(FeatureEnum feature) {
        if (getLoginData().getUserFeatures() == null) {
            return false;
        }
        for (UserFeatureVO userFeature : getLoginData().getUserFeatures()) {
            if (userFeature.getFeature() == feature
                    && (userFeature.getExpireTime() == null || userFeature.getExpireTime() > System.currentTimeMillis())) {
                return true;
            }
        }
        return false;
    }

    private static <T> T read(String key, Class<T> type) {
        String json = preferences == null ? null : preferences.getString(key, null);
        return json == null ? null : JsonUtils.fromJson(json, type);
    }

    public static class UserPassword {

        private String userName = "";

        private String password = "";

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }
}
