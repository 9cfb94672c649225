/*
 * Carries the user name and password for a login call. Both setters return this, so they chain.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class LoginDto {

    private String userName;

    private String password;

    public LoginDto setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public LoginDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
