package com.elnorex.phonelocation.net.net.constants;

/**
 * What a user may buy: LOCATION lets the user add friends and see their location.
 */
public enum FeatureEnum {
    LOCATION("查看好友位置");

    private final String desc;

    FeatureEnum(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
