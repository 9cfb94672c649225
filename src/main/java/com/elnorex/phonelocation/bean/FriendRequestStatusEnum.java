package com.elnorex.phonelocation.bean;

/**
 * State of a friend request as the push and the pending list carry it: PENDING until the other
 * user answers with ACCEPT or DENIED.
 */
public enum FriendRequestStatusEnum {
    PENDING,
    ACCEPT,
    DENIED
}
