package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Asks otherUserName to become a friend; friendRemark is the name the caller gives them.
 */
public class RequestFriendDto {

    private String otherUserName;

    private String friendRemark;

    public RequestFriendDto setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
        return this;
    }

    public RequestFriendDto setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
        return this;
    }
}
