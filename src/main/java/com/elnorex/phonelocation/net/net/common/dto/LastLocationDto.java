package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Names the friend whose last location is asked; empty when the caller reports itself.
 */
public class LastLocationDto {

    private String otherUserName;

    public LastLocationDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }
}
