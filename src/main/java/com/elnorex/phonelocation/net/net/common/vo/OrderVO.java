/*
 * Order number and pay state as read back from the order status answer.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.PayStatusEnum;

public class OrderVO {

    private String orderNo;

    private PayStatusEnum payStatus;

    public String getOrderNo() {
        return orderNo;
    }

    public PayStatusEnum getPayStatus() {
        return payStatus;
    }
}
