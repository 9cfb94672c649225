package com.elnorex.phonelocation.net;

/**
 * Answer to a login from the login screen.
 */
public class LoginResponseBean {
    private ResponseHead head;

    public LoginResponseBean(ResponseHead head) {
        this.head = head;
    }

    public ResponseHead getHead() {
        return head;
    }
}
