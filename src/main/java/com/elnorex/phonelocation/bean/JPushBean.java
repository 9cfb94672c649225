package com.elnorex.phonelocation.bean;

/**
 * A friend request as the FRIEND_REQUEST and ACCEPT_FRIEND_REQUEST pushes and the pending list
 * carry it: userName asked otherUserName; requestStatus says how it stands.
 */
public class JPushBean {

    private long id;

    private String userName;

    private String otherUserName;

    private FriendRequestStatusEnum requestStatus;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getOtherUserName() {
        return otherUserName;
    }

    public FriendRequestStatusEnum getRequestStatus() {
        return requestStatus;
    }
}
