package com.elnorex.phonelocation.net;

/**
 * Answer to registering an account. Not a LoginResponseBean, so the login screen underneath
 * never receives it.
 */
public class RegisterResponseBean {
    private ResponseHead head;

    public RegisterResponseBean(ResponseHead head) {
        this.head = head;
    }

    public ResponseHead getHead() {
        return head;
    }
}
