/*
 * Read-only description of one feature a product grants. It has no setters, so an object built in
 * code keeps the defaults false, 0 and null.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.ExpireUnitEnum;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;

/**
 * A feature a product gives, with its limits.
 */
public class ProductFeatureVO {

    private FeatureEnum feature;

    private boolean limitAmount;

    private String amountDesc;

    private boolean limitExpireTime;

    /**
     * The expiry is a count in expireUnit rather than a fixed point in time. It goes with the
     * limitExpireTime flag.
     */
    private int expireLength;

    private ExpireUnitEnum expireUnit;

    public FeatureEnum getFeature() {
        return feature;
    }

    public boolean isLimitAmount() {
        return limitAmount;
    }

    public String getAmountDesc() {
        return amountDesc;
    }

    public boolean isLimitExpireTime() {
        return limitExpireTime;
    }

    public int getExpireLength() {
        return expireLength;
    }

    public ExpireUnitEnum getExpireUnit() {
        return expireUnit;
    }
}
