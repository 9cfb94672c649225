package com.elnorex.phonelocation.net;

/**
 * The head of a login, register or location answer: result code "0" is success, otherwise
 * resultMsg says why.
 */
public class ResponseHead {
    private String resultCode;
    private String resultMsg;

    public ResponseHead(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
