/*
 * Names the order whose pay state is asked for.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class OrderStatusDto {

    private String orderNo;

    public OrderStatusDto(String orderNo) {
        this.orderNo = orderNo;
    }
}
