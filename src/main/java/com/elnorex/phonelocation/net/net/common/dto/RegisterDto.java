package com.elnorex.phonelocation.net.net.common.dto;

/**
 * A new account; code is the SMS verification code when the server asks for one.
 */
public class RegisterDto {

    private String userName;

    private String password;

    private String code;

    public RegisterDto setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public RegisterDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public RegisterDto setCode(String code) {
        this.code = code;
        return this;
    }
}
