package com.elnorex.phonelocation.net.net;

/**
 * The server's answer envelope: code 0 is success. Other codes: 101 friend has not installed
 * (no such user), 102 already friends, 900 token invalid.
 */
public class ApiResponse {

    private int code;

    private String message;

    public boolean success() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public ApiResponse setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ApiResponse setMessage(String message) {
        this.message = message;
        return this;
    }
}
