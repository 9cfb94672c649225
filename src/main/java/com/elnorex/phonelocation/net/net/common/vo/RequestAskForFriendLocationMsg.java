package com.elnorex.phonelocation.net.net.common.vo;

/**
 * Push message ASK_FOR_FRIEND_LOCATION: friendUserName asks for this user's location.
 */
public class RequestAskForFriendLocationMsg {

    private String friendUserName;

    private int requestCode;

    public String getFriendUserName() {
        return friendUserName;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
