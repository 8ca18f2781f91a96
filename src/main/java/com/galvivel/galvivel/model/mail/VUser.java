/*
 * Chat user with an id, a name and an icon name; only the id can be changed after construction.
 */
package com.galvivel.galvivel.model.mail;

/**
 * Description: 聊天用户（id、名字、头像）
 */
public class VUser {
    private Integer userId;
    private String userName;
    private String iconName;

    public VUser() {
    }

    public VUser(Integer userId, String userName, String iconName) {
        this.userId = userId;
        this.userName = userName;
        this.iconName = iconName;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Takes an int that is boxed into the Integer field, so userId is null only after the empty
     * constructor.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getIconName() {
        return iconName;
    }
}
