package com.elnorex.phonelocation.net.net.common.dto;

/**
 * A page of the friend list or of the pending friend requests; pages count from 0.
 */
public class FriendListDto {

    private int pageIndex;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
