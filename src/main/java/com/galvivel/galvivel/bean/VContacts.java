/*
 * Serializable contact record with string fields only. The contact cache classes write and read
 * all five fields as JSON keys of the same names, and the phone is what the add-one path compares
 * to spot duplicates.
 */
package com.galvivel.galvivel.bean;

import java.io.Serializable;

/**
 * 联系人
 */
public class VContacts implements Serializable {

    private String id; // 联系人的用户id（注册用户）
    private String name;
    /**
     * Compared with String.equals when one contact is added to the cache; it may be null.
     */
    private String phone;
    private String tag; // 状态
    private String headUrl; // 头像

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
