package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Asks whether a user lets friends see their location.
 */
public class IsUserLocationSharedDto {

    private String userName;

    public IsUserLocationSharedDto(String userName) {
        this.userName = userName;
    }
}
