package com.elnorex.phonelocation.net.net.common.dto;

/**
 * Asks for a verification code sent to the phone number.
 */
public class SendSmsCodeDto {

    private String userName;

    public SendSmsCodeDto(String userName) {
        this.userName = userName;
    }
}
