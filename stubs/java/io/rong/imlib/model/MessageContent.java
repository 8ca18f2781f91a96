/*
 * Stand-in for RongCloud's message content base (io.rong.imlib.model.MessageContent), part of an IM
 * SDK that cannot be had here: what a message carries, with the sender's user info when it is attached.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
