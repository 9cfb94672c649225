/*
 * Request body asking a friend for their location. The setters return this and chain.
 */
package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Asks the friend otherUserName to show their location.
 */
public class RequestLocationDto {

    private String otherUserName;

    /**
     * Left unset, requestCode goes out as 0.
     */
    private int requestCode;

    public RequestLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestLocationDto setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }
}
