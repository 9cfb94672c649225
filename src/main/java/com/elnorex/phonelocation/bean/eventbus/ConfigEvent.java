/*
 * Carries a message and the verification-code flag between components; both setters return the
 * event, so it can be filled and posted in one chained expression.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class ConfigEvent {
    /**
     * 是否需要验证码
     */
    private boolean isNeedVerificationCode;

    private String msg;

    public String getMsg() {
        return msg;
    }

    public ConfigEvent setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public boolean isNeedVerificationCode() {
        return isNeedVerificationCode;
    }

    public ConfigEvent setNeedVerificationCode(boolean needVerificationCode) {
        isNeedVerificationCode = needVerificationCode;
        return this;
    }
}
