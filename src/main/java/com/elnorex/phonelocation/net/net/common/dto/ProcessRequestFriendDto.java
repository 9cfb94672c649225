/*
 * Request body answering one pending friend request. The setters chain, and fields left unset go
 * out as 0 and false.
 */
package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Accepts or refuses the pending friend request requestId.
 */
public class ProcessRequestFriendDto {

    private long requestId;

    private boolean accept;

    public ProcessRequestFriendDto setRequestId(long requestId) {
        this.requestId = requestId;
        return this;
    }

    public ProcessRequestFriendDto setAccept(boolean accept) {
        this.accept = accept;
        return this;
    }
}
