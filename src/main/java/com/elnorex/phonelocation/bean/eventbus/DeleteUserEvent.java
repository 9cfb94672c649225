package com.elnorex.phonelocation.bean.eventbus;

/**
 * Result of deleting the account, with the server's message on failure.
 */
public class DeleteUserEvent {
    private boolean success;
    private String msg;

    public boolean isSuccess() {
        return success;
    }

    public DeleteUserEvent setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public DeleteUserEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
