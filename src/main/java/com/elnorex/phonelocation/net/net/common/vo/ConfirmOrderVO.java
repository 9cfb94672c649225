package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A submitted order: its number and what the pay app needs (Alipay's order string, or
 * WeChat's PayReq fields as JSON).
 */
public class ConfirmOrderVO {

    private String orderNo;

    private String paymentData;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPaymentData() {
        return paymentData;
    }
}
