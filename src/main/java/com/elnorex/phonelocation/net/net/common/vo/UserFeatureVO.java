package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * A feature the user has bought; expireTime in milliseconds, null when it never expires.
 */
public class UserFeatureVO {

    private FeatureEnum feature;

    private Long expireTime;

    public FeatureEnum getFeature() {
        return feature;
    }

    public Long getExpireTime() {
        return expireTime;
    }
}
