/*
 * Stores the login answer and reads typed settings from its config map, falling back to a default
 * when needed. The feature list can be replaced through its setter, while the other fields come
 * only from parsing.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import java.util.List;
import java.util.Map;

/**
 * The login answer: the user, the token later calls carry, the app's config map and the
 * user's bought features.
 */
public class LoginVO {

    private String userName;

    private String token;

    private Map<String, String> config;

    private List<UserFeatureVO> userFeatures;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public List<UserFeatureVO> getUserFeatures() {
        return userFeatures;
    }

    public LoginVO setUserFeatures(List<UserFeatureVO> userFeatures) {
        this.userFeatures = userFeatures;
        return this;
    }

    public String getConfig(String key, String defaultValue) {
        // A missing map or a missing key gives defaultValue. A key that is present returns its
        // value even when that value is empty.
        String value = config == null ? null : config.get(key);
        return value == null ? defaultValue : value;
    }

    public boolean getConfigBoolean(String key, boolean defaultValue) {
        String value = getConfig(key, null);
        // Only "true" counts as true, in any letter case and with surrounding spaces trimmed, so "
        // TRUE " gives true. "yes" or "1" give false, and an absent key gives defaultValue.
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }
}
