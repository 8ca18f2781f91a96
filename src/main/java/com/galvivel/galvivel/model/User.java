/*
 * Contact details for one user: an integer id and seven strings. There are only getters and no
 * constructor taking values, so nothing here sets them. Until they are set another way, the id is
 * 0 and the strings are null.
 */
package com.galvivel.galvivel.model;

/**
 * Description: 用户的联系方式
 */
public class User {
    private int userId;
    private String phone;
    private String shone;//短号
    private String bir;
    private String email;
    private String wechat;
    private String weibo;
    private String address;

    public int getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getShone() {
        return shone;
    }

    public String getBir() {
        return bir;
    }

    public String getEmail() {
        return email;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getAddress() {
        return address;
    }
}
