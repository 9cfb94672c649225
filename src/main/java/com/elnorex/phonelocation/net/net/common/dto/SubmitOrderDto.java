/*
 * Request body that creates an order from a product id, a pay method and a contact phone. All
 * three are set through setters that chain.
 */
package com.elnorex.phonelocation.net.net.common.dto;

import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

/**
 * Orders a product, paid with payType.
 */
public class SubmitOrderDto {

    private long productId;

    /**
     * payType stays null until it is set, while productId defaults to 0.
     */
    private PayTypeEnum payType;

    private String contactPhone;

    public SubmitOrderDto setProductId(long productId) {
        this.productId = productId;
        return this;
    }

    public SubmitOrderDto setPayType(PayTypeEnum payType) {
        this.payType = payType;
        return this;
    }

    public SubmitOrderDto setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
        return this;
    }
}
