package com.elnorex.phonelocation.net.net.common.vo;

/**
 * Push message REPLY_ASK_FOR_FRIEND_LOCATION: friendUserName agreed or refused to show their
 * location.
 */
public class ReplyAskForFriendLocationMsg {

    private String friendUserName;

    private boolean agreement;

    public String getFriendUserName() {
        return friendUserName;
    }

    public boolean getAgreement() {
        return agreement;
    }
}
