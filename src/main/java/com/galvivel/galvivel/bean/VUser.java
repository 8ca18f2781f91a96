/*
 * Serializable user profile made of ten string fields, each with a plain getter and setter.
 * Nothing is validated or derived, so every field may be null until set.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 用户
 */
public class VUser implements Serializable {

    /**
     * A string id, unlike the integer ids used by the model.mail classes.
     */
    private String userId; // 用户id
    private String username; // 用户名
    private String icon; // 头像
    private String introduction; // 简介
    private String phone; // 手机号
    private String email; // 邮箱
    private String address; // 地址
    /**
     * Kept as a string, so no date format is enforced here.
     */
    private String birthday; // 生日
    private String wechat; // 微信
    private String qq; // QQ

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }
}
