package com.elnorex.phonelocation.net.net.constants;

/**
 * State of an order at the server.
 */
public enum PayStatusEnum {
    PENDING,
    PAID,
    REFUNDED,
    CLOSED
}
