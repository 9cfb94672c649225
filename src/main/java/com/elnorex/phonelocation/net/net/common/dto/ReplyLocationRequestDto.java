/*
 * Request body answering a friend's location request. The setters return this, so a whole body is
 * built in one expression.
 */
package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Answers the location request requestCode of the friend otherUserName.
 */
public class ReplyLocationRequestDto {

    private String otherUserName;

    private int requestCode;

    /**
     * Left unset, agree is false, so the reply refuses.
     */
    private boolean agree;

    public ReplyLocationRequestDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public ReplyLocationRequestDto setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ReplyLocationRequestDto setAgree(boolean agree) {
        this.agree = agree;
        return this;
    }
}
