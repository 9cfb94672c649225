package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Deletes the caller's account; the password confirms it.
 */
public class DeleteUserDto {

    private String password;

    public DeleteUserDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
