package com.elnorex.phonelocation.bean.eventbus;

/**
 * Answer to asking a friend for their location. Not an ApiResponse, so the friend-request
 * handlers never receive it.
 */
public class RequestLocationEvent {
    private boolean success;
    private String message;

    public boolean success() {
        return success;
    }

    public RequestLocationEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public RequestLocationEvent setMessage(String message) {
        this.message = message;
        return this;
    }
}
