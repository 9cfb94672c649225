package com.elnorex.phonelocation.net.net.common.vo;

/**
 * A friend in the friend list, with the remark the user gave them.
 */
public class UserVO {

    private String userName;

    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public String getFriendRemark() {
        return friendRemark;
    }
}
